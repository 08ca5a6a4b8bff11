// Stand-in for the tamper detector NmsgMid: init starts one check of the device (queued on the main
// thread, so init returns at once) and reports each finding to the app's DetectCallBack: 1 the
// device is rooted (an su binary), 2 the app is debuggable, 3 a memory-editing tool is installed.
package nmsg.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

public class NmsgMid
{
	public interface DetectCallBack
	{
		void onDetectNotify(int code);
	}

	private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su" };
	private static final String[] HACK_TOOLS = { "com.cih.game_cih", "cn.maocai.gamekiller", "catch_.me_.if_.you_.can_" };

	private static NmsgMid s_Instance = null;

	public static synchronized NmsgMid getInstObj()
	{
		if (s_Instance == null)
			s_Instance = new NmsgMid();
		return s_Instance;
	}

	public void init(Context context, final DetectCallBack callback, String appName, String userId)
	{
		final Context app = context.getApplicationContext();
		Log.i("NmsgMid", "checking " + appName + " for user " + userId);
		new Handler(Looper.getMainLooper()).post(() -> check(app, callback));
	}

	private static void check(Context context, DetectCallBack callback)
	{
		for (String path : SU_PATHS)
			if (new File(path).exists())
			{
				callback.onDetectNotify(1);
				break;
			}
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
			callback.onDetectNotify(2);
		for (String name : HACK_TOOLS)
			try
			{
				context.getPackageManager().getPackageInfo(name, 0);
				callback.onDetectNotify(3);
				break;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// not installed
			}
	}
}
