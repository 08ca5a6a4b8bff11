package com.GalroRen.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.GalroRen.JNI.Natives;
import com.ralnomex.ma92013tw.TestApp;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpNetworkTest
{
	/** Posts a packet as the engine does and waits until BpNetwork has tried to send it. */
	private static void send(byte[] packet, int length) throws Exception
	{
		Natives.m_Network_Handler.obtainMessage(0, length, 0, packet).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		BpNetwork.GetInstance().m_Sender.submit(() -> {}).get(10, TimeUnit.SECONDS);
	}

	@Test
	public void packetRefusedWithoutServerThenArrivesWhole() throws Exception
	{
		TestApp.launch();
		send(new byte[] {9, 9, 9}, 3); // nothing listens: dropped
		GameServer server = GameServer.start();
		try
		{
			send(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 6); // arg1 is the length to send
			assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, server.await(6, 5000));
		}
		finally
		{
			server.stop();
		}
	}
}
