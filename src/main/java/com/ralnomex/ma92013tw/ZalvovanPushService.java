/*
 * Receives push callbacks through the Push interface and turns each incoming message that carries
 * an alert text into a system notification, which reopens the Magumagu launcher activity when
 * tapped. Error, registration and unregistration callbacks are accepted and ignored.
 */
package com.ralnomex.ma92013tw;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.BPApp.MainActivity.MainActivity;

import net.zalvovan.m.platform.api.Push;

public class ZalvovanPushService implements Push{

	@Override
	public void onError(Context context, String errorId) 
	{
	
	}

	@Override
	public void onMessage(Context context, Intent intent) 
	{
		String title = intent.getStringExtra("title");
		String alert = intent.getStringExtra("alert");
		
		MainActivity.JAVALOG("alert : " + alert);
		
		// A message without an alert extra is logged and dropped; a missing title still posts,
		// just without a title.
		if(alert != null)
		{
			NotificationManager notiManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);	
			
			Intent notiIntent = new Intent(context, Magumagu.class);
			// NEW_TASK lets a non-activity context start the activity; CLEAR_TOP removes
			// activities above an existing instance.
			notiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notiIntent, 0);
			
			Notification baseNoti = new NotificationCompat.Builder(context.getApplicationContext())
			.setContentTitle(title)
			.setContentText(alert)
			.setSmallIcon(R.drawable.icon_list)
			.setLargeIcon(((BitmapDrawable)context.getResources().getDrawable(R.drawable.icon)).getBitmap())
			.setContentIntent(contentIntent)
			.build();
			
			baseNoti.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
			// Plain assignment replaces any flags the builder set, so tapping dismisses the
			// notification.
			baseNoti.flags = Notification.FLAG_AUTO_CANCEL;
			
			// The fixed id 0 makes each new push replace the previous notification instead of
			// stacking.
			notiManager.notify(0, baseNoti);
		}
	}

	@Override
	public void onRegistered(Context context, String registrationId) 
	{
		
	}

	@Override
	public void onUnregistered(Context context, String registrationId) 
	{
	
	}
}
