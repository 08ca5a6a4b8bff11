/*
 * Robolectric tests of the dialogs the activity and renderer show for the engine: the exit dialog
 * on the back key, the pause dialog, and a dialog the engine composes message by message. Each
 * test sends handler messages or makes direct calls, then idles the main looper. It takes the
 * newest dialog from ShadowDialog and checks it together with the native calls ShadowNatives
 * recorded.
 */
package com.GalroRen.Dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.GalroRen.NDKRender.ViewRenderer;
import com.ralnomex.ma92013tw.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest
{
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(MainActivity activity)
	{
		// Calls onKeyDown directly with a back key-down event, as a key press would reach the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backKeyShowsTheExitDialogButNotOverTheIndicator()
	{
		MainActivity activity = TestApp.launch();
		Natives.m_DialogProgress_Handler.obtainMessage(ViewRenderer.e_DialogProgress_Enable, BpIndicator.e_BpActivityIndicator_Type_Default, 0).sendToTarget();
		idle();
		Dialog indicator = ShadowDialog.getLatestDialog();
		assertTrue(indicator instanceof BpIndicator && indicator.isShowing());
		// With the indicator showing, the back key neither opens a dialog over it nor sends the
		// exit request.
		back(activity);
		assertSame(indicator, ShadowDialog.getLatestDialog());
		assertNull(ShadowNatives.last("nativeBpSystem_ExitRequestCallback"));

		Natives.m_DialogProgress_Handler.obtainMessage(ViewRenderer.e_DialogProgress_Disable).sendToTarget();
		idle();
		assertFalse(indicator.isShowing());
		back(activity);
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("\u78ba\u5b9a\u8981\u7d50\u675f\u904a\u6232\u55ce?", shadowOf(exit).getMessage().toString());
		// The back key press that shows the dialog also records the exit request.
		assertNotNull(ShadowNatives.last("nativeBpSystem_ExitRequestCallback"));
	}

	@Test
	public void noExitDialogWhenTheSettingIsOff()
	{
		Intent intent = TestApp.launcherIntent().putExtra("Use_Exit_Dialog", false);
		MainActivity activity = TestApp.launch(intent);
		// Clears the dialogs kept from launch, so a null latest dialog proves the back key opened
		// none.
		ShadowDialog.reset();
		back(activity);
		assertNull(ShadowDialog.getLatestDialog());
		// The exit request is still sent, only without a dialog.
		assertNotNull(ShadowNatives.last("nativeBpSystem_ExitRequestCallback"));
	}

	@Test
	public void pauseDialogStopsTheFramesUntilOk()
	{
		TestApp.launch();
		ViewRenderer.GetInstance().showPauseDialog();
		AlertDialog pause = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(pause.isShowing());
		// Clearing first means a missing nativeUpdate can only come from the frame below, run
		// while the pause dialog shows.
		ShadowNatives.clear();
		TestApp.frame();
		assertNull(ShadowNatives.last("nativeUpdate"));

		pause.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(pause.isShowing());
		TestApp.frame();
		// Once OK dismisses the dialog, frames call nativeUpdate again.
		assertNotNull(ShadowNatives.last("nativeUpdate"));
	}

	@Test
	public void customInstantDialogShowsWhatTheEngineComposedAndReportsTheButton()
	{
		TestApp.launch();
		// Each step is a message code and its object. The steps are sent in order and all run by
		// the single idle below; the asserts then check the title, message and two buttons built
		// from them.
		Object[][] steps = {{2, null}, {3, "Reward"}, {5, "Take it?"}, {7, "Yes"}, {7, "Later"}, {0, null}};
		for (Object[] step : steps)
		{
			Natives.m_CustomInstantDialog_Handler.obtainMessage((Integer) step[0], step[1]).sendToTarget();
		}
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Reward", shadowOf(dialog).getTitle().toString());
		assertEquals("Take it?", shadowOf(dialog).getMessage().toString());
		ViewGroup buttons = (ViewGroup) shadowOf(dialog).getView();
		assertEquals(2, buttons.getChildCount());

		// The button at index 1 is reported to the engine as 1, and the click closes the dialog.
		buttons.getChildAt(1).performClick();
		assertArrayEquals(new Object[] {1}, ShadowNatives.last("nativeBpCustomInstantDialogCallback"));
		assertFalse(dialog.isShowing());
	}
}
