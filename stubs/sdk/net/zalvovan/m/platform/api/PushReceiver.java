// Stand-in for the platform SDK's push receiver: a push message for the app (action
// com.google.android.c2dm.intent.RECEIVE, declared in the app's manifest) is handed to onMessage of
// the Push class that the manifest names under meta-data "net.zalvovan.m.platform.api.Push".
package net.zalvovan.m.platform.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver
{
	public static final String META_PUSH = "net.zalvovan.m.platform.api.Push";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String name = info.metaData == null ? null : info.metaData.getString(META_PUSH);
			if (name == null)
			{
				Log.w("PushReceiver", "no Push class named in the manifest; message dropped");
				return;
			}
			Push push = (Push) Class.forName(name).getDeclaredConstructor().newInstance();
			push.onMessage(context, intent);
		}
		catch (Exception e)
		{
			Log.e("PushReceiver", "push message not delivered", e);
		}
	}
}
