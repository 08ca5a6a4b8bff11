/*
 * Sends push messages through the app's broadcast, running the main looper after each, and checks
 * what NotificationManager records: a message without an alert posts nothing, and one with an
 * alert posts notification 0, whose text is the alert and whose content intent opens Magumagu.
 */
package com.ralnomex.ma92013tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanPushServiceTest
{
	/** A push message as the platform's receiver gets it, handed on to the Push class named in the manifest. */
	private static void push(Application app, String alert)
	{
		// The category and the package both name the app, so only the app's own receivers for this
		// action get the broadcast.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.setPackage(app.getPackageName()).putExtra("title", "Magumagu").putExtra("alert", alert));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushWithAlertPostsNotificationThatOpensLauncher()
	{
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The alert-less push comes first, so the empty list shows that it alone posted nothing.
		push(app, null);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		push(app, "Your stamina is full");
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Your stamina is full", shadowOf(notification).getContentText().toString());
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Magumagu.class.getName(), opens.getComponent().getClassName());
	}
}
