/*
 * Drives the SMS screen the way the engine does, with messages to the SMS Handler, and waits for
 * the start intent the request produces. It then builds the screen from that intent. The first
 * test checks that the fields are filled and that sending goes through SmsManager. It also checks
 * that the engine callback fires only when the sent intent reports back, and only once even if the
 * screen is recreated mid-send. The second test covers cancel, an empty field and the 60-byte body
 * limit.
 */
package com.GalroRen.SMSSender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.JNI.ShadowNatives;
import com.ralnomex.ma92013tw.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

@RunWith(RobolectricTestRunner.class)
public class BpSMSTest
{
	/** The engine sets body and number, then opens the screen from the GL thread. */
	private static BpSMSActivity open(MainActivity main, String number, String body) throws Exception
	{
		Natives.m_SMS_Handler.obtainMessage(BpSMS.e_BpSMS_Message_Set, body).sendToTarget();
		Natives.m_SMS_Handler.obtainMessage(BpSMS.e_BpSMS_PhoneNumber_Set, number).sendToTarget();
		Natives.m_SMS_Handler.obtainMessage(BpSMS.e_BpSMS_MessageViewOpen).sendToTarget();
		Intent intent = null;
		// The Handler may answer from another thread, so each pass idles the main looper and then
		// sleeps 10 ms, for at most 500 passes (about 5 s). If no intent arrives, intent stays
		// null and the assertion below throws a NullPointerException.
		for (int i = 0; i < 500 && intent == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(main).getNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(BpSMSActivity.class.getName(), intent.getComponent().getClassName());
		// getNextStartedActivity only records the start, so the intent is replayed through a fresh
		// controller to get a created and resumed screen.
		return Robolectric.buildActivity(BpSMSActivity.class, intent).setup().get();
	}

	@Test
	public void screenOpensWithNumberAndBodyAndSends() throws Exception
	{
		BpSMSActivity screen = open(TestApp.launch(), "0912345678", "Come play");
		assertEquals("0912345678", screen.txtPhoneNo.getText().toString());
		assertEquals("Come play", screen.txtMessage.getText().toString());

		screen.btnSendSMS.performClick();
		TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("0912345678", sent.getDestinationAddress());
		assertEquals("Come play", sent.getText());
		// The click alone reports nothing to the engine; the report waits for the sent
		// PendingIntent.
		assertNull(ShadowNatives.last("nativeBpSMSCallback"));

		// The radio reports the message sent.
		sent.getSentIntent().send(screen, Activity.RESULT_OK, null);
		// Idling delivers the broadcast from the sent intent. After that, the callback's first
		// argument is the success event and the screen is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BpSMS.e_BpSMS_Event_Success, ShadowNatives.last("nativeBpSMSCallback")[0]);
		assertTrue(screen.isFinishing());

		// Turned while sending: the result is reported once, by the screen shown.
		ShadowNatives.clear();
		// A second screen is built from the first one's intent and sends. It is then recreated, as
		// a rotation would do, before the sent result arrives.
		ActivityController<BpSMSActivity> turned = Robolectric.buildActivity(BpSMSActivity.class, screen.getIntent()).setup();
		turned.get().btnSendSMS.performClick();
		sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		turned.recreate();
		sent.getSentIntent().send(turned.get(), Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one callback: the recreated screen reports the result and the destroyed instance
		// adds none.
		assertEquals(1, ShadowNatives.calls("nativeBpSMSCallback").size());
	}

	@Test
	public void cancelReportsAndEmptyFieldIsRefused() throws Exception
	{
		BpSMSActivity screen = open(TestApp.launch(), "0912345678", "");
		screen.btnSendSMS.performClick();
		// An empty body makes the click do nothing: the button stays enabled and no callback is
		// made.
		assertTrue(screen.btnSendSMS.isEnabled());
		assertNull(ShadowNatives.last("nativeBpSMSCallback"));
		// A character typed past 60 bytes is taken off again.
		String full = "0123456789".repeat(6);
		screen.txtMessage.setText(full);
		screen.txtMessage.append("X");
		assertEquals(full, screen.txtMessage.getText().toString());

		screen.btnSMSCancel.performClick();
		// Cancel reports at once, unlike send, and finishes the screen.
		assertEquals(BpSMS.e_BpSMS_Event_Cancel, ShadowNatives.last("nativeBpSMSCallback")[0]);
		assertTrue(screen.isFinishing());
	}
}
