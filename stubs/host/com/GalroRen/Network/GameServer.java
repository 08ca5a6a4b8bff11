package com.GalroRen.Network;

import android.content.res.XmlResourceParser;

import com.ralnomex.ma92013tw.R;

import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game server that BpNetwork.Send writes to (a game's server, not rebuilt): a plain
 * TCP listener on loopback, on the gameServerPort of res/xml/configuration.xml. It accepts any
 * number of connections and keeps every byte it receives, in arrival order; it never answers.
 */
public class GameServer
{
	private final ServerSocket server;
	private final List<Socket> clients = new ArrayList<Socket>();
	private final ByteArrayOutputStream received = new ByteArrayOutputStream();

	private GameServer(int port) throws IOException
	{
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(this::acceptLoop, "GameServer");
		accept.setDaemon(true);
		accept.start();
	}

	/** Listens on the port the app's configuration names. */
	public static GameServer start() throws Exception
	{
		XmlResourceParser xml = RuntimeEnvironment.getApplication().getResources().getXml(R.xml.configuration);
		String tag = null;
		for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next())
		{
			if (event == XmlPullParser.START_TAG) tag = xml.getName();
			else if (event == XmlPullParser.TEXT && "gameServerPort".equals(tag))
				return new GameServer(Integer.parseInt(xml.getText().trim()));
		}
		throw new IllegalStateException("no gameServerPort in configuration.xml");
	}

	private void acceptLoop()
	{
		try
		{
			while (true)
			{
				Socket client = server.accept();
				synchronized (clients) { clients.add(client); }
				Thread reader = new Thread(() -> read(client), "GameServer-client");
				reader.setDaemon(true);
				reader.start();
			}
		}
		catch (IOException closed)
		{
			// stop() closed the listener
		}
	}

	private void read(Socket client)
	{
		byte[] buffer = new byte[4096];
		try (InputStream in = client.getInputStream())
		{
			for (int n; (n = in.read(buffer)) > 0; )
			{
				synchronized (received)
				{
					received.write(buffer, 0, n);
					received.notifyAll();
				}
			}
		}
		catch (IOException closed)
		{
			// the client or stop() closed the connection
		}
	}

	/** Every byte received so far once at least count have arrived, or what there is after timeoutMs. */
	public byte[] await(int count, long timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received)
		{
			while (received.size() < count && System.currentTimeMillis() < end)
				received.wait(Math.max(1, end - System.currentTimeMillis()));
			return received.toByteArray();
		}
	}

	/** Resets every connection, as a server that drops its clients; the listener stays open. */
	public void drop() throws IOException
	{
		synchronized (clients)
		{
			for (Socket client : clients)
			{
				client.setSoLinger(true, 0);
				client.close();
			}
			clients.clear();
		}
	}

	/** Closes the listener and every connection. */
	public void stop() throws IOException
	{
		server.close();
		drop();
	}
}
