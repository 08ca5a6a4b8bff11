// Stand-in for the Facebook SDK 3 Session: a log-in session of the local account, the account this
// device signs in with (no login screen, no network). Opening the session signs that account in
// and keeps its token in the app's preferences, so a later restoreSession finds it
// (CREATED_TOKEN_LOADED); closeAndClearTokenInformation closes the session and forgets the token.
// Status callbacks are called on the main thread, after the change, as the SDK does.
//
// The preferences "com.facebook.Session" hold:
//   token, app_id  the token of the signed-in account and the facebook_app_id it was given for
//   user_id, user_name  the local account (made on its first log-in: a new id, "Local user")
//   friends  JSON array of the account's friends, {"id": "<number>", "name": ..., "installed":
//            true when the friend uses this app}; none unless something writes them
//   last_object_id  the last number given to a post or request
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class Session
{
	/** Request code of the SDK's login screen; this stand-in never starts one. */
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

	static final String PREFERENCES = "com.facebook.Session";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static Session activeSession;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	/** How to open a session: the activity asking and the callback to add. */
	public static class OpenRequest
	{
		private StatusCallback callback;

		public OpenRequest(Activity activity)
		{
		}

		public OpenRequest setCallback(StatusCallback callback)
		{
			this.callback = callback;
			return this;
		}
	}

	private final Context context;
	private final String applicationId;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private SessionState state = SessionState.CREATED;

	/** A new closed session for the app whose id is the string resource facebook_app_id. */
	public Session(Context context)
	{
		this.context = context.getApplicationContext();
		int id = context.getResources().getIdentifier("facebook_app_id", "string", context.getPackageName());
		applicationId = id == 0 ? null : context.getString(id);
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public static void setActiveSession(Session session)
	{
		activeSession = session;
	}

	/**
	 * The session kept from an earlier log-in (CREATED_TOKEN_LOADED, with the callback added), or
	 * null when no token for this app is kept. Only the app's preferences are read, so the caching
	 * strategy and saved state must be null.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle)
	{
		Session session = new Session(context);
		if (!session.hasToken())
		{
			return null;
		}
		session.state = SessionState.CREATED_TOKEN_LOADED;
		session.addCallback(callback);
		return session;
	}

	/**
	 * Makes a new session the active one and opens it: with the kept token, or by signing the
	 * local account in when allowLoginUI is set. Without either it returns null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session(activity);
		if (session.hasToken())
		{
			session.state = SessionState.CREATED_TOKEN_LOADED;
		}
		else if (!allowLoginUI)
		{
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * Opens a CREATED or CREATED_TOKEN_LOADED session (OPENING, then OPENED). A session with no
	 * kept token signs the local account in and keeps the new token; with no facebook_app_id the
	 * log-in fails (CLOSED_LOGIN_FAILED).
	 */
	public void openForRead(OpenRequest openRequest)
	{
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED)
		{
			throw new UnsupportedOperationException("Session: cannot open a session in state " + state);
		}
		if (openRequest != null)
		{
			addCallback(openRequest.callback);
		}
		setState(SessionState.OPENING, null);
		if (applicationId == null)
		{
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No facebook_app_id string resource"));
			return;
		}
		if (!hasToken())
		{
			SharedPreferences preferences = preferences();
			SharedPreferences.Editor editor = preferences.edit();
			if (preferences.getString("user_id", null) == null)
			{
				editor.putString("user_id", String.valueOf(100000000000000L + (RANDOM.nextLong() >>> 1) % 900000000000000L));
			}
			if (preferences.getString("user_name", null) == null)
			{
				editor.putString("user_name", "Local user");
			}
			byte[] token = new byte[24];
			RANDOM.nextBytes(token);
			StringBuilder text = new StringBuilder();
			for (byte b : token)
			{
				text.append(String.format("%02x", b & 0xff));
			}
			editor.putString("token", text.toString()).putString("app_id", applicationId).apply();
		}
		setState(SessionState.OPENED, null);
	}

	/** Closes the session (CLOSED) and forgets the kept token; the local account stays. */
	public void closeAndClearTokenInformation()
	{
		preferences().edit().remove("token").remove("app_id").apply();
		if (state != SessionState.CLOSED && state != SessionState.CLOSED_LOGIN_FAILED)
		{
			setState(SessionState.CLOSED, null);
		}
	}

	/** No login screen is ever started, so no result belongs to this session. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data)
	{
		return false;
	}

	public SessionState getState()
	{
		return state;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public void addCallback(StatusCallback callback)
	{
		if (callback != null && !callbacks.contains(callback))
		{
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback)
	{
		callbacks.remove(callback);
	}

	SharedPreferences preferences()
	{
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private boolean hasToken()
	{
		SharedPreferences preferences = preferences();
		return applicationId != null && preferences.getString("token", null) != null
				&& applicationId.equals(preferences.getString("app_id", null));
	}

	private void setState(final SessionState newState, final Exception exception)
	{
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
