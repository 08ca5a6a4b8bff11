// Stand-in for the platform SDK's Push: what the app implements, and names in its manifest
// (meta-data "net.zalvovan.m.platform.api.Push"), to receive push messages; PushReceiver calls it.
package net.zalvovan.m.platform.api;

import android.content.Context;
import android.content.Intent;

public interface Push
{
	void onMessage(Context context, Intent intent);

	void onError(Context context, String errorId);

	void onRegistered(Context context, String registrationId);

	void onUnregistered(Context context, String registrationId);
}
