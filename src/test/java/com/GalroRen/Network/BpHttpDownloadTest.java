/*
 * Runs BpHttpDownload against a local com.sun.net.httpserver server and reads the arguments its
 * native callbacks received. Each check awaits a callback because replies arrive on another
 * thread. The server's handlers echo the request or delay it on latches, which covers GET, form
 * POST and multipart POST bodies, one failure report each for a refused connection and a 404, a
 * cancel, and a new start that replaces a request still pending. The object passed to
 * Download_Start comes back in the callbacks and ties each one to its download.
 */
package com.GalroRen.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.GalroRen.JNI.ShadowNatives;
import com.ralnomex.ma92013tw.TestApp;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpHttpDownloadTest
{
	/** The engine creates a BpHttpDownload, starts it and gets the reply body in RecvEnd. */
	private static String download(String url, String post, String file, int length, int object)
	{
		ShadowNatives.clear();
		// The arguments are url, post data, server file name, post length and the engine object.
		new BpHttpDownload().Download_Start(url, post, file, length, object);
		Object[] end = ShadowNatives.await("nativeBpHttpDownloadRecvEnd", 10000);
		// end[0] holds the body bytes and end[2] the object given to Download_Start.
		assertEquals(object, end[2]);
		return new String((byte[]) end[0]);
	}

	@Test
	public void getAndPostBodiesReachTheEngine() throws Exception
	{
		TestApp.launch();
		// Port 0 on loopback lets the system pick a free port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange ->
		{
			byte[] sent = exchange.getRequestBody().readAllBytes();
			// The reply echoes the method, URI and body, so the test reads back exactly what was
			// sent.
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(sent)).getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page?id=3";
			// A null post sends a GET with an empty body, so the echo ends in a space.
			assertEquals("GET /page?id=3 ", download(url, null, null, 0, 11));
			assertEquals("POST /page?id=3 a=1&b=2", download(url, "a=1&b=2", null, 7, 12));
			// RecvStart gets the reply length and the object: "POST /page?id=3 a=1&b=2" is 23
			// bytes, and 12 is the object.
			assertArrayEquals(new Object[] {23, 12}, ShadowNatives.last("nativeBpHttpDownlaodRecvStart"));
			// With a server file name the post data goes up as the file part of a multipart form.
			assertEquals("POST /page?id=3 \r\n--0xbOuNdArY\r\nContent-Disposition: form-data; name=\"param1\"; filename=\"save.dat\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\nlevel=7\r\n--0xbOuNdArY\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\n"
					+ "save.dat\r\n--0xbOuNdArY--\r\n", download(url, "level=7", "save.dat", 7, 13));
		}
		finally
		{
			server.stop(0);
		}
	}

	/** Starts a download that fails and returns the failures the engine heard of it. */
	private static List<ShadowNatives.Call> failures(String url, int object) throws InterruptedException
	{
		// After the first failure it waits 300 ms more, so a duplicate failure or a late end would
		// be caught.
		ShadowNatives.clear();
		new BpHttpDownload().Download_Start(url, null, null, 0, object);
		ShadowNatives.await("nativeBpHttpDownloadRecvFailed", 10000);
		Thread.sleep(300);
		assertNull(ShadowNatives.last("nativeBpHttpDownloadRecvEnd"));
		return ShadowNatives.calls("nativeBpHttpDownloadRecvFailed");
	}

	@Test
	public void failuresAreReportedOnceAndCancelEndsWithoutTheBody() throws Exception
	{
		TestApp.launch();
		int port;
		// The port is bound and closed at once, so nothing listens there and the connection is
		// refused.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		List<ShadowNatives.Call> refused = failures("http://127.0.0.1:" + port + "/", 13);
		assertEquals(1, refused.size());
		// A failure passes the object and 1.
		assertArrayEquals(new Object[] {13, 1}, refused.get(0).args);

		// The page's reply waits until the engine has cancelled.
		CountDownLatch cancelled = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/missing", exchange ->
		{
			// A 404 with length -1 sends no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.createContext("/page", exchange ->
		{
			try
			{
				// The page reply is held until the test has called Download_Cancel, for at most 10
				// seconds.
				cancelled.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("body".getBytes());
			exchange.close();
		});
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch slow = new CountDownLatch(1);
		server.createContext("/slow", exchange ->
		{
			// asked tells the test the request has arrived; the reply is then held until slow is
			// released in finally.
			asked.countDown();
			try
			{
				slow.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			exchange.close();
		});
		// A cached pool keeps a blocked handler from stalling the other contexts.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			List<ShadowNatives.Call> missing = failures(url + "/missing", 14);
			assertEquals(1, missing.size());
			assertArrayEquals(new Object[] {14, 1}, missing.get(0).args);

			ShadowNatives.clear();
			BpHttpDownload download = new BpHttpDownload();
			download.Download_Start(url + "/page", null, null, 0, 15);
			// Cancel comes before the reply is released, so the body is still pending when the
			// download is cancelled.
			download.Download_Cancel();
			cancelled.countDown();
			// Cancel reports only the object, 15, and no end follows even after 300 ms.
			assertArrayEquals(new Object[] {15}, ShadowNatives.await("nativeBpHttpDownloadRecvCancel", 10000));
			Thread.sleep(300);
			assertNull(ShadowNatives.last("nativeBpHttpDownloadRecvEnd"));

			// A later start on the same object is not cancelled.
			download.Download_Start(url + "/page", null, null, 0, 16);
			assertEquals("body", new String((byte[]) ShadowNatives.await("nativeBpHttpDownloadRecvEnd", 10000)[0]));

			// A start while the slow page is still awaited ends that download first, as failed, then
			// runs alone.
			ShadowNatives.clear();
			download.Download_Start(url + "/slow", null, null, 0, 17);
			// Waiting for asked makes sure the slow request is pending before the next start.
			asked.await(10, TimeUnit.SECONDS);
			download.Download_Start(url + "/page", null, null, 0, 18);
			assertEquals("body", new String((byte[]) ShadowNatives.await("nativeBpHttpDownloadRecvEnd", 10000)[0]));
			// The end belongs to 18, the replacing download.
			assertEquals(18, ShadowNatives.last("nativeBpHttpDownloadRecvEnd")[2]);
			Thread.sleep(300);
			List<ShadowNatives.Call> replaced = ShadowNatives.calls("nativeBpHttpDownloadRecvFailed");
			assertEquals(1, replaced.size());
			// The replaced download 17 fails exactly once.
			assertArrayEquals(new Object[] {17, 1}, replaced.get(0).args);
		}
		finally
		{
			// Releasing slow lets its handler finish before the server stops.
			slow.countDown();
			server.stop(0);
		}
	}
}
