// Stand-in for the platform SDK's MobilePlatform: initialise (needs gameCode in the app's
// res/xml/configuration.xml), sign in with a channel (gives a user key "cn", stable for this device
// and channel, and a fresh token) and keep that sign-in on the device, persisted sign-in (succeeds only
// when a sign-in was kept), sign out (forgets it), the signed-in user, the buddy list (empty: there is
// no platform server here) and messages (sent only when signed in). Listeners are called later on
// the main thread, as answers from a server would be.
package net.zalvovan.m.platform.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import net.zalvovan.m.platform.api.listener.BuddyListListener;
import net.zalvovan.m.platform.api.listener.InitializeListener;
import net.zalvovan.m.platform.api.listener.SendMessageListener;
import net.zalvovan.m.platform.api.listener.SignInListener;
import net.zalvovan.m.platform.api.listener.SignOutListener;
import net.zalvovan.m.platform.api.listener.UserListener;
import net.zalvovan.m.platform.api.model.BuddyList;
import net.zalvovan.m.platform.api.model.User;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.UUID;

public class MobilePlatform
{
	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_NOT_INITIALIZED = 0x11001;
	private static final int RESPONSE_NOT_SIGNED_IN = 0x11002;
	private static final int RESPONSE_BAD_REQUEST = 0x11004;

	private static final String PREFS = "net.zalvovan.m.platform";

	/** Application context once initialised; null before. */
	private static Context s_Context = null;

	public static void initialize(Context context, final InitializeListener listener)
	{
		final String gameCode = readGameCode(context);
		s_Context = gameCode == null ? null : context.getApplicationContext();
		post(() -> listener.onInitialized(gameCode == null
				? new Result(RESPONSE_BAD_REQUEST, "no gameCode in res/xml/configuration.xml")
				: new Result(RESPONSE_OK, "initialized for " + gameCode)));
	}

	public static void persistedSignIn(Activity activity, final SignInListener listener)
	{
		final Result result = check(true);
		final String cn = result.isSuccess() ? prefs().getString("cn", null) : null;
		post(() -> listener.onSignIn(result, cn));
	}

	public static void signIn(String channel, Activity activity, final SignInListener listener)
	{
		Result result = check(false);
		String cn = null;
		if (result.isSuccess() && (channel == null || channel.isEmpty()))
			result = new Result(RESPONSE_BAD_REQUEST, "no channel");
		else if (result.isSuccess())
		{
			String device = Settings.Secure.getString(s_Context.getContentResolver(), Settings.Secure.ANDROID_ID);
			cn = UUID.nameUUIDFromBytes((channel + ":" + device).getBytes()).toString().replace("-", "").toUpperCase();
			prefs().edit().putString("cn", cn).putString("channel", channel).putString("userToken", UUID.randomUUID().toString()).commit();
			result = new Result(RESPONSE_OK, "signed in with " + channel);
		}
		final Result answer = result;
		final String userKey = cn;
		post(() -> listener.onSignIn(answer, userKey));
	}

	/** The token of the kept sign-in, or null. */
	public static String getUserToken()
	{
		return check(true).isSuccess() ? prefs().getString("userToken", null) : null;
	}

	public static void signOut(Activity activity, final SignOutListener listener)
	{
		final Result result = check(true);
		if (result.isSuccess())
			prefs().edit().clear().commit();
		post(() -> listener.onSignOut(result));
	}

	public static void getUser(Activity activity, final UserListener listener)
	{
		final Result result = check(true);
		final User user = result.isSuccess() ? new User(prefs().getString("cn", null), prefs().getString("channel", null)) : null;
		post(() -> listener.onReceiveUser(result, user));
	}

	public static void getBuddyList(Activity activity, final BuddyListListener listener)
	{
		final Result result = check(true);
		final BuddyList buddies = result.isSuccess() ? new BuddyList(prefs().getString("cn", null)) : null;
		post(() -> listener.onReceiveBuddyList(result, buddies));
	}

	/** Sends message to the buddy buddyCn; extra (may be null) travels with it. */
	public static void sendMessage(String buddyCn, String message, final SendMessageListener listener, JSONObject extra)
	{
		Result result = check(true);
		if (result.isSuccess() && (buddyCn == null || buddyCn.isEmpty() || message == null || message.isEmpty()))
			result = new Result(RESPONSE_BAD_REQUEST, "no buddy or no message");
		else if (result.isSuccess())
			result = new Result(RESPONSE_OK, "sent to " + buddyCn);
		final Result answer = result;
		post(() -> listener.onSend(answer));
	}

	/** Session hooks: the platform keeps no session state beyond the kept sign-in. */
	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}

	public static void onStop(Context context)
	{
	}

	/** After this the platform must be initialised again; the kept sign-in stays. */
	public static void destroy(Context context)
	{
		s_Context = null;
	}

	/** This stand-in opens no screens of its own, so no result is meant for it. */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
	}

	private static SharedPreferences prefs()
	{
		return s_Context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Success when initialised (and, if signedIn, signed in), else the failure to answer. */
	private static Result check(boolean signedIn)
	{
		if (s_Context == null)
			return new Result(RESPONSE_NOT_INITIALIZED, "not initialized");
		if (signedIn && prefs().getString("cn", null) == null)
			return new Result(RESPONSE_NOT_SIGNED_IN, "not signed in");
		return new Result(RESPONSE_OK, "ok");
	}

	private static String readGameCode(Context context)
	{
		int id = context.getResources().getIdentifier("configuration", "xml", context.getPackageName());
		try
		{
			XmlResourceParser parser = context.getResources().getXml(id);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
				if (event == XmlPullParser.START_TAG && "gameCode".equals(parser.getName()))
				{
					String code = parser.nextText().trim();
					return code.isEmpty() ? null : code;
				}
		}
		catch (Exception e)
		{
			// no configuration: not initialised
		}
		return null;
	}

	private static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
