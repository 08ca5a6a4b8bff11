package com.GalroRen.Network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.GalroRen.JNI.Natives;
import com.ralnomex.ma92013tw.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BpNetworkTest
{
	/** Posts a packet as the engine does; BpNetwork sends it on its own thread. */
	private static void send(byte[] packet, int length)
	{
		Natives.m_Network_Handler.obtainMessage(0, length, 0, packet).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void packetArrivesWholeAndAfterALostConnectionANewOneCarriesTheNext() throws Exception
	{
		TestApp.launch();
		GameServer server = GameServer.start();
		try
		{
			send(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, 6); // arg1 is the length to send
			assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, server.await(6, 5000));

			// The server resets the connection: a packet written to it is dropped and a later one opens a new connection.
			server.drop();
			byte[] received = {};
			for (int i = 0; i < 100 && received.length <= 6; i++)
			{
				send(new byte[] {9}, 1);
				received = server.await(7, 100);
			}
			assertEquals(9, received[6]);
		}
		finally
		{
			server.stop();
		}
	}
}
