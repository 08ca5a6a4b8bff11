package com.GalroRen.Network;

import android.content.res.XmlResourceParser;

import com.BPApp.MainActivity.MainActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Packets from the engine to the game server over one TCP connection. The server's address is
 * read from res/xml/configuration.xml (gameServerHost, gameServerPort) when the connection is first
 * opened. Sends run in order on one background thread; a packet that cannot be written is dropped
 * and the connection is closed, so the next packet opens a new one.
 */
public class BpNetwork
{
	private static final int e_ConnectTimeout = 5000;

	private static BpNetwork m_BpNetwork = null;

	/** The thread that connects and writes. */
	private final ExecutorService m_Sender = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable r)
		{
			Thread thread = new Thread(r, "BpNetwork");
			thread.setDaemon(true);
			return thread;
		}
	});

	private String m_Host = null;
	private int m_Port = 0;
	private Socket m_Socket = null;

	public static BpNetwork GetInstance()
	{
		if(m_BpNetwork == null)
			m_BpNetwork = new BpNetwork();
		return m_BpNetwork;
	}

	/**
	 * Queues the first length bytes of data for the game server; they are copied at once, so the
	 * caller may reuse its buffer.
	 */
	public void Send(byte[] data, int length)
	{
		final byte[] packet = new byte[Math.min(length, data.length)];
		System.arraycopy(data, 0, packet, 0, packet.length);

		m_Sender.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					if(m_Socket == null)
						Connect();
					OutputStream out = m_Socket.getOutputStream();
					out.write(packet);
					out.flush();
				}
				catch(IOException e)
				{
					MainActivity.JAVALOG("BpNetwork send failed: " + e);
					Close();
				}
			}
		});
	}

	private void Connect() throws IOException
	{
		if(m_Host == null)
			Configuration_Load();

		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(m_Host, m_Port), e_ConnectTimeout);
		}
		catch(IOException e)
		{
			socket.close();
			throw e;
		}
		socket.setTcpNoDelay(true);
		m_Socket = socket;
	}

	private void Close()
	{
		if(m_Socket == null)
			return;
		try
		{
			m_Socket.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		m_Socket = null;
	}

	/**
	 * Reads gameServerHost and gameServerPort the way BpZalvovanS reads gameCode.
	 */
	private void Configuration_Load() throws IOException
	{
		String host = null;
		String port = null;

		XmlResourceParser xmlParser = MainActivity.GetInstance().getResources().getXml(MainActivity.GetResID("configuration", "xml"));
		try
		{
			int eventType = xmlParser.getEventType();
			String tagName = null;

			while(XmlPullParser.END_DOCUMENT != eventType)
			{
				if(eventType == XmlPullParser.START_TAG)
					tagName = xmlParser.getName();
				else if(eventType == XmlPullParser.END_TAG)
					tagName = null;
				else if(eventType == XmlPullParser.TEXT && "gameServerHost".equals(tagName))
					host = xmlParser.getText().trim();
				else if(eventType == XmlPullParser.TEXT && "gameServerPort".equals(tagName))
					port = xmlParser.getText().trim();

				eventType = xmlParser.next();
			}
		}
		catch(Exception e)
		{
			throw new IOException("configuration unreadable", e);
		}
		finally
		{
			xmlParser.close();
		}

		if(host == null || port == null || !port.matches("[0-9]{1,5}"))
			throw new IOException("configuration lacks gameServerHost or a gameServerPort number");
		m_Port = Integer.parseInt(port);
		m_Host = host;
	}
}
