/*
 * Tests start-up. On a first launch MainActivity shows a progress dialog while it installs bundled
 * resources under the external file path and writes installCheck.dat. It then calls nativeInit,
 * nativeUpdate and nativeRender from frames driven by TestApp.frame. A later launch with an intact
 * list skips the install, and a list cut short installs again. Too little free space shows a
 * storage dialog and installs nothing. Touches reach nativeUpdateTouch as packed int records.
 */
package com.ralnomex.ma92013tw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.ShadowNatives;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void firstLaunchInstallsResourcesThenStartsTheEngine()
	{
		Intent intent = TestApp.launcherIntent();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// A new process with 1 MiB free gives first-launch conditions: no earlier install and
		// enough room.
		TestApp.newProcess();
		TestApp.freeSpace(1 << 20);
		// Paused and resumed before the first frame, the install still runs.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().pause().resume().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(progress.isShowing());

		// The install spans frames; the loop stops once nativeInit is seen, or after 10 frames.
		for (int i = 0; i < 10 && ShadowNatives.last("nativeInit") == null; i++)
		{
			TestApp.frame();
		}
		File installed = new File(activity.getExternalFilePath(), "res/image/title.txt");
		assertTrue(installed.isFile());
		assertTrue(activity.getFileStreamPath("installCheck.dat").isFile());
		assertFalse(progress.isShowing());
		// nativeInit gets the external path with a trailing separator, the package name and the
		// market constant.
		assertArrayEquals(new Object[] {activity.getExternalFilePath() + File.separator, "com.ralnomex.ma92013tw", Magumagu.e_BpInApp_Market_GooglePlay},
				ShadowNatives.last("nativeInit"));
		assertNotNull(ShadowNatives.last("nativeUpdate"));
		assertNotNull(ShadowNatives.last("nativeRender"));
	}

	@Test
	public void secondLaunchSkipsTheInstall() throws Exception
	{
		Intent intent = TestApp.launcherIntent();
		MainActivity first = TestApp.launch(intent);
		File installed = new File(first.getExternalFilePath(), "res/config.txt");
		long installedAt = installed.lastModified();
		// Clearing the dialog record and native calls lets the second launch be judged on its own.
		ShadowDialog.reset();
		ShadowNatives.clear();

		// Paused and resumed before the first frame, the engine still starts.
		Robolectric.buildActivity(MainActivity.class, intent).setup().pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
		TestApp.frame();
		assertNotNull(ShadowNatives.last("nativeInit"));
		// An unchanged modification time shows the resources were not rewritten.
		assertEquals(installedAt, installed.lastModified());

		// A list cut after a path, before its size line, installs again.
		File list = first.getFileStreamPath("installCheck.dat");
		String text = new String(Files.readAllBytes(list.toPath()));
		// Searching back from length − 2 skips the trailing newline. The cut keeps everything up
		// to the newline before the last line, so the final size line is dropped.
		Files.write(list.toPath(), text.substring(0, text.lastIndexOf('\n', text.length() - 2) + 1).getBytes());
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void tooLittleFreeSpaceShowsTheStorageDialogAndInstallsNothing()
	{
		Intent intent = TestApp.launcherIntent();
		// Ten free bytes is less than the install needs.
		TestApp.freeSpace(10);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		for (int i = 0; i < 5; i++)
		{
			TestApp.frame();
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("\u5132\u5b58\u7a7a\u9593\u4e0d\u8db3", shadowOf(dialog).getTitle().toString());
		assertTrue(dialog.isShowing());
		// Neither resources nor the list are written, and the engine is never started.
		assertFalse(new File(activity.getExternalFilePath(), "res").exists());
		assertFalse(activity.getFileStreamPath("installCheck.dat").exists());
		assertNull(ShadowNatives.last("nativeInit"));
	}

	@Test
	public void touchesReachTheEngineAsPackedRecords()
	{
		MainActivity activity = TestApp.launch();
		long now = SystemClock.uptimeMillis();
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		Object[] down = ShadowNatives.last("nativeUpdateTouch");
		assertEquals(1, down[0]);
		assertEquals(1, down[1]);
		// For a down at (100, 200) both position pairs equal that point.
		assertArrayEquals(new int[] {100, 200, 100, 200, 1, 0}, Arrays.copyOf((int[]) down[2], 6));

		// Moves within Touch_Sensitivity (4) are held back; a larger one carries the last sent position.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 103, 200, 0));
		assertEquals(1, ShadowNatives.calls("nativeUpdateTouch").size());
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 110, 198, 0));
		Object[] move = ShadowNatives.last("nativeUpdateTouch");
		assertEquals(2, move[0]);
		// (110, 198) is 10 pixels from (100, 200) in x, above 4, so it is sent with first value 2.
		// The second pair stays at 100, 200 because the 103 move was never sent.
		assertArrayEquals(new int[] {110, 198, 100, 200, 2, 0}, Arrays.copyOf((int[]) move[2], 6));
	}
}
