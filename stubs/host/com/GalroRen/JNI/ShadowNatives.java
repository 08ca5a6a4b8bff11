/*
 * Records each Natives method it implements as a Call of name and arguments, in one list under its
 * own lock, and prints the call unless quiet is set. Tests read the calls back through calls, last
 * and await. The static initializer is replaced by an empty one.
 */
package com.GalroRen.JNI;

import android.os.Looper;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine (a host program, not rebuilt): a Robolectric shadow of Natives
 * that skips the library load, records each native call with its arguments and prints it as
 * "engine: name(args)". nativeAppVersion_Get answers a plain version number. What the engine does
 * towards Java (posting to the Handlers, calling the JNI entry points) is done by the tests and by
 * the start.
 */
@Implements(Natives.class)
public class ShadowNatives
{
	public static final int APP_VERSION = 120;

	/** One recorded native call. */
	public static class Call
	{
		public final String name;
		public final Object[] args;

		Call(String name, Object[] args)
		{
			this.name = name;
			this.args = args;
		}

		@Override
		public String toString()
		{
			StringBuilder text = new StringBuilder(name).append('(');
			for (int i = 0; i < args.length; i++)
			{
				if (i > 0) text.append(", ");
				Object arg = args[i];
				if (arg instanceof int[]) text.append(Arrays.toString((int[]) arg));
				else if (arg instanceof byte[]) text.append("byte[").append(((byte[]) arg).length).append(']');
				else text.append(arg);
			}
			return text.append(')').toString();
		}
	}

	private static final List<Call> CALLS = new ArrayList<Call>();
	public static boolean quiet = false;

	private static void record(String name, Object... args)
	{
		Call call = new Call(name, args);
		synchronized (CALLS)
		{
			CALLS.add(call);
		}
		if (!quiet) System.out.println("engine: " + call);
	}

	public static List<Call> calls()
	{
		synchronized (CALLS)
		{
			return new ArrayList<Call>(CALLS);
		}
	}

	public static List<Call> calls(String name)
	{
		List<Call> found = new ArrayList<Call>();
		for (Call call : calls()) if (call.name.equals(name)) found.add(call);
		return found;
	}

	/** Arguments of the last call of that name, or null. */
	public static Object[] last(String name)
	{
		List<Call> found = calls(name);
		return found.isEmpty() ? null : found.get(found.size() - 1).args;
	}

	public static void clear()
	{
		synchronized (CALLS)
		{
			CALLS.clear();
		}
	}

	/**
	 * Waits up to timeoutMillis for a call of that name, running the main looper meanwhile (when
	 * called on it) so that posts from other threads are delivered; returns its arguments or null.
	 */
	public static Object[] await(String name, long timeoutMillis)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true)
		{
			if (Looper.myLooper() == Looper.getMainLooper()) Shadows.shadowOf(Looper.getMainLooper()).idle();
			Object[] args = last(name);
			if (args != null || System.currentTimeMillis() > end) return args;
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
	}

	@Implementation
	protected static void __staticInitializer__()
	{
	}

	@Implementation protected static void nativeInit(String assetPath, String applicationID, int market) { record("nativeInit", assetPath, applicationID, market); }
	@Implementation protected static void nativeSystemImageLoadType(boolean bundle, boolean external) { record("nativeSystemImageLoadType", bundle, external); }
	@Implementation protected static void nativeResize(int width, int height, int baseWidth, int baseHeight, boolean keepRate) { record("nativeResize", width, height, baseWidth, baseHeight, keepRate); }
	@Implementation protected static void nativeUpdate(int delta, long currentTime) { record("nativeUpdate", delta, currentTime); }
	@Implementation protected static void nativeRender() { record("nativeRender"); }
	@Implementation protected static int nativeAppVersion_Get() { record("nativeAppVersion_Get"); return APP_VERSION; }
	@Implementation protected static void nativeBpSystem_ExitRequestCallback() { record("nativeBpSystem_ExitRequestCallback"); }
	@Implementation protected static void nativeUpdateTouch(int touchStatus, int touchCount, int[] touches) { record("nativeUpdateTouch", touchStatus, touchCount, touches.clone()); }
	@Implementation protected static void nativeAccelerometerUpdate(float x, float y, float z) { record("nativeAccelerometerUpdate", x, y, z); }
	@Implementation protected static void nativeGyroUpdate(float x, float y, float z) { record("nativeGyroUpdate", x, y, z); }
	@Implementation protected static void nativeOrientationUpdate(float x, float y, float z) { record("nativeOrientationUpdate", x, y, z); }
	@Implementation protected static void nativeBpTextFieldCallback(int index, int event) { record("nativeBpTextFieldCallback", index, event); }
	@Implementation protected static void nativeBpTextFieldSyncText(int index, String text) { record("nativeBpTextFieldSyncText", index, text); }
	@Implementation protected static void nativeBpTextField_String_Get(String text, int length, int keyboardObject, int index) { record("nativeBpTextField_String_Get", text, length, keyboardObject, index); }
	@Implementation protected static void nativeBpTextField_Active_Get(int keyboardObject, int index, boolean active) { record("nativeBpTextField_Active_Get", keyboardObject, index, active); }
	@Implementation protected static void nativeBpEffectSoundLoadCompleteCallback(int event, int unitID) { record("nativeBpEffectSoundLoadCompleteCallback", event, unitID); }
	@Implementation protected static void nativeBpAudioRecoderCallBack(int result) { record("nativeBpAudioRecoderCallBack", result); }
	@Implementation protected static void nativeBpCustomInstantDialogCallback(int buttonIndex) { record("nativeBpCustomInstantDialogCallback", buttonIndex); }
	@Implementation protected static void nativeBpImagePickerCallback(int result, String imageURI) { record("nativeBpImagePickerCallback", result, imageURI); }
	@Implementation protected static void nativeBpHttpDownlaodRecvStart(int totalLength, int httpObject) { record("nativeBpHttpDownlaodRecvStart", totalLength, httpObject); }
	@Implementation protected static void nativeBpHttpDownloadRecving(int length, int httpObject) { record("nativeBpHttpDownloadRecving", length, httpObject); }
	@Implementation protected static void nativeBpHttpDownloadRecvEnd(byte[] buffer, int length, int httpObject) { record("nativeBpHttpDownloadRecvEnd", Arrays.copyOf(buffer, Math.max(0, length)), length, httpObject); }
	@Implementation protected static void nativeBpHttpDownloadRecvFailed(int httpObject, int failMessage) { record("nativeBpHttpDownloadRecvFailed", httpObject, failMessage); }
	@Implementation protected static void nativeBpHttpDownloadRecvCancel(int httpObject) { record("nativeBpHttpDownloadRecvCancel", httpObject); }
	@Implementation protected static void nativeBpSMSCallback(int event) { record("nativeBpSMSCallback", event); }
	@Implementation protected static void nativeBpMailCallback(int event) { record("nativeBpMailCallback", event); }
	@Implementation protected static void nativeBpFacebookSystemCallback(int event, boolean result) { record("nativeBpFacebookSystemCallback", event, result); }
	@Implementation protected static void nativeBpFacebookUserInfoGet(String userID, String userName, String userPictureURL) { record("nativeBpFacebookUserInfoGet", userID, userName, userPictureURL); }
	@Implementation protected static void nativeFacebookFriend_Get(int event, String friends) { record("nativeFacebookFriend_Get", event, friends); }
	@Implementation protected static void nativeBpZalvovanSCallback(int state, String message) { record("nativeBpZalvovanSCallback", state, message); }
	@Implementation protected static void nativeZalvovanSPurchaseResultSet(String purchaseResult) { record("nativeZalvovanSPurchaseResultSet", purchaseResult); }
	@Implementation protected static void nativeBpZalvovanSecurityCallback(int event) { record("nativeBpZalvovanSecurityCallback", event); }
}
