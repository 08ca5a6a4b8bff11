/*
 * Drives the video player through its Handler as the engine would. Message 0 carries five strings:
 * folder, file, view mode, resume flag and start position. Codes 1 to 5 then follow, and the
 * ShadowVideoView state and position are checked after each. The view mode picks which VideoView
 * id is added. A missing file must add no view, and the later codes must then pass without
 * throwing.
 */
package com.GalroRen.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.VideoView;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.ralnomex.ma92013tw.R;
import com.ralnomex.ma92013tw.TestApp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class BpVideoPlayerTest
{
	private static void post(int what, Object obj)
	{
		Natives.m_VideoPlayer_Handler.obtainMessage(what, obj).sendToTarget();
		// Idling runs the posted message at once, so each assertion sees its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File video(MainActivity main) throws Exception
	{
		File file = new File(main.getFilesDir(), "intro.mp4");
		// The bytes only need to form an existing file; the tests check path, state and position,
		// not decoding.
		Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		return file;
	}

	@Test
	public void videoIsPreparedPlayedAndReleased() throws Exception
	{
		MainActivity main = TestApp.launch();
		File file = video(main);
		// folder, file, view mode Fill, resume, start at 1.5 s
		post(0, new String[] {file.getParent(), "intro.mp4", "2", "1", "1500"});
		VideoView view = (VideoView) main.findViewById(R.id.videoview_Fill);
		ShadowVideoView video = shadowOf(view);
		// Only the view for the chosen mode is added: "2" gives the Fill id, so Fit and None are
		// absent.
		assertNull(main.findViewById(R.id.videoview_Fit));
		assertNull(main.findViewById(R.id.videoview_None));
		assertEquals(file.getAbsolutePath(), video.getVideoPath());
		// The 1500 ms start position is applied by seeking before any start.
		assertEquals(1500, view.getCurrentPosition());

		post(1, null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		post(3, null);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		post(4, null);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		view.seekTo(4000); // played on to 4 s
		post(2, null);
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		post(1, null); // resume on: goes on from where Stop left it
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(4000, view.getCurrentPosition());

		// Code 5 stops playback and removes the view.
		post(5, null);
		assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
		assertNull(main.findViewById(R.id.videoview_Fill));
	}

	@Test
	public void withoutResumeStartAfterStopBeginsAgainAtTheStartPosition() throws Exception
	{
		MainActivity main = TestApp.launch();
		File file = video(main);
		// Mode "0" adds the None view; resume is "0".
		post(0, new String[] {file.getParent(), "intro.mp4", "0", "0", "1500"});
		VideoView view = (VideoView) main.findViewById(R.id.videoview_None);
		post(1, null);
		view.seekTo(4000);
		post(2, null);
		post(1, null);
		// Without resume, Start after Stop seeks back to the 1500 ms start rather than keeping
		// 4000.
		assertEquals(1500, view.getCurrentPosition());
		post(5, null);
	}

	@Test
	public void missingFileIsNotPlayed() throws Exception
	{
		MainActivity main = TestApp.launch();
		// Mode "1" would add the Fit view, but with the file missing nothing is added.
		post(0, new String[] {main.getFilesDir().getPath(), "missing.mp4", "1", "0", "0"});
		assertNull(main.findViewById(R.id.videoview_Fit));
		// With no view, codes 1 to 5 must return quietly; the test passes by not throwing.
		post(1, null);
		post(3, null);
		post(4, null);
		post(2, null);
		post(5, null);
	}
}
