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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpHttpDownloadTest
{
	/** The engine creates a BpHttpDownload, starts it and gets the reply body in RecvEnd. */
	private static String download(String url, String post, int length, int object)
	{
		ShadowNatives.clear();
		new BpHttpDownload().Download_Start(url, post, null, length, object);
		Object[] end = ShadowNatives.await("nativeBpHttpDownloadRecvEnd", 10000);
		assertEquals(object, end[2]);
		return new String((byte[]) end[0]);
	}

	@Test
	public void getAndPostBodiesReachTheEngine() throws Exception
	{
		TestApp.launch();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange ->
		{
			byte[] sent = exchange.getRequestBody().readAllBytes();
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(sent)).getBytes();
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try
		{
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page?id=3";
			assertEquals("GET /page?id=3 ", download(url, null, 0, 11));
			assertEquals("POST /page?id=3 a=1&b=2", download(url, "a=1&b=2", 7, 12));
			assertArrayEquals(new Object[] {23, 12}, ShadowNatives.last("nativeBpHttpDownlaodRecvStart"));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void refusedConnectionIsReportedFailed() throws Exception
	{
		TestApp.launch();
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		ShadowNatives.clear();
		new BpHttpDownload().Download_Start("http://127.0.0.1:" + port + "/", null, null, 0, 13);
		ShadowNatives.await("nativeBpHttpDownloadRecvFailed", 10000);
		Thread.sleep(300);
		assertArrayEquals(new Object[] {13, 1}, ShadowNatives.calls("nativeBpHttpDownloadRecvFailed").get(0).args);
		assertNull(ShadowNatives.last("nativeBpHttpDownloadRecvEnd"));
	}
}
