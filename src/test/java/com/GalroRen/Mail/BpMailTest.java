/*
 * Checks the two ways BpMail sends mail, both reporting through nativeBpMailCallback.
 * MessageViewOpen takes the address, title and message set just before it and, once its request
 * has run off the main thread, starts a chooser for result with request code 705 from
 * MainActivity. BpMailActivity is a screen that picks an address from contacts and then sends or
 * cancels. Contacts is registered under ContactsContract.AUTHORITY and answers the contact pick
 * with one email row. Because the mail request finishes on another thread, chooser and the toast
 * loop poll the main looper in 10 ms steps, up to 500 times.
 */
package com.GalroRen.Mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.ShadowNatives;
import com.ralnomex.ma92013tw.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BpMailTest
{
	/** Contact 7 has a mail address, in email row 12; "<column>=?" finds it by either id. */
	public static class Contacts extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			// Returning true marks the provider as created and ready for queries.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort)
		{
			// The cursor has the three columns the pick reads: the row id, the contact id and the
			// address.
			MatrixCursor cursor = new MatrixCursor(new String[] {Email._ID, Email.CONTACT_ID, Email.DATA});
			if (args != null && args[0].equals(selection.startsWith(Email.CONTACT_ID) ? "7" : "12")) cursor.addRow(new Object[] {12, 7, "kim@example.com"});
			return cursor;
		}

		/**
		 * The write paths are never used here and report nothing done.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Opens the mail with these fields; the engine's request runs on the GL thread. */
	private static void open(String address, String title, String message)
	{
		// The fields must all be set before MessageViewOpen, because it reads them when it opens.
		BpMail mail = BpMail.GetInstance();
		mail.Address_Set(address);
		mail.MessageTitle_Set(title);
		mail.Message_Set(message);
		mail.MessageViewOpen();
	}

	/** Waits for the chooser that the mail opens. */
	private static IntentForResult chooser(MainActivity main) throws InterruptedException
	{
		IntentForResult chooser = null;
		// 500 rounds of 10 ms give about five seconds; if no chooser appears, null is returned and
		// the caller's assertion fails.
		for (int i = 0; i < 500 && chooser == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			chooser = shadowOf(main).getNextStartedActivityForResult();
			Thread.sleep(10);
		}
		return chooser;
	}

	@Test
	public void chooserOpensAndItsResultReachesTheEngine() throws Exception
	{
		MainActivity main = TestApp.launch();
		open("kim@example.com", "Invite", "Come play");
		IntentForResult chooser = chooser(main);
		// The chooser is started for result with request code 705.
		assertEquals(705, chooser.requestCode);
		// The chooser wraps the send intent in EXTRA_INTENT, and the address travels as a
		// one-element array.
		Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"kim@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Invite", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// The chooser's OK result reports Success; a later cancelled result reports Cancel.
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, null);
		assertEquals(BpMail.e_BpMail_Event_Success, ShadowNatives.last("nativeBpMailCallback")[0]);
		shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(BpMail.e_BpMail_Event_Cancel, ShadowNatives.last("nativeBpMailCallback")[0]);
	}

	@Test
	public void aNullFieldShowsItsToastAndAGoodMailStillOpens() throws Exception
	{
		MainActivity main = TestApp.launch();
		// A null address shows a toast in place of a chooser.
		open(null, "Invite", "Come play");
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// The toast text is compared exactly as the app shows it.
		assertEquals("錯誤的網址", ShadowToast.getTextOfLatestToast());
		// The failed mail neither opens a chooser nor calls the engine.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(ShadowNatives.calls("nativeBpMailCallback").isEmpty());
		// A failure leaves BpMail usable: the next good mail still reaches the 705 chooser.
		open("kim@example.com", "Invite", "Come play");
		assertEquals(705, chooser(main).requestCode);
	}

	@Test
	public void screenPicksAContactSendsAndCancels() throws Exception
	{
		TestApp.launch();
		// Registering the provider under the contacts authority lets the pick's URI resolve to
		// Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		// The screen starts with an empty address and the body "Come play".
		Intent start = new Intent().putExtra("mail_address", "").putExtra("mail_body", "Come play");
		BpMailActivity screen = Robolectric.buildActivity(BpMailActivity.class, start).setup().get();

		screen.btnMailContactView.performClick();
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(Email.CONTENT_URI, pick.intent.getData());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, "12")));
		assertEquals("kim@example.com", screen.txtMailAddress.getText().toString());

		screen.btnSendMail.performClick();
		// Send starts a chooser for result that wraps the send intent, as in the MessageViewOpen
		// route.
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] {"kim@example.com"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Come play", send.getStringExtra(Intent.EXTRA_TEXT));
		// The chooser's end is the mail's result.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
		assertEquals(BpMail.e_BpMail_Event_Success, ShadowNatives.last("nativeBpMailCallback")[0]);
		// After reporting, the screen finishes itself.
		assertTrue(screen.isFinishing());

		// A new screen is built for the cancel path because the first one is finishing.
		screen = Robolectric.buildActivity(BpMailActivity.class, start).setup().get();
		screen.btnMailCancel.performClick();
		// Cancel reports straight to the engine without opening a chooser.
		assertEquals(BpMail.e_BpMail_Event_Cancel, ShadowNatives.last("nativeBpMailCallback")[0]);
		assertTrue(screen.isFinishing());
	}
}
