package com.GalroRen.GooglePlayService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps the activity's Play Games client. It connects when the player asks to sign in (and again on
 * start once he has), tells the listener how each sign-in ended, and disconnects on sign-out and
 * stop. A sign-in the user can fix (no account yet) opens the fixing screen with request code
 * RC_RESOLVE, whose result BpGooglePlayService passes back through onActivityResult.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	public interface GameHelperListener
	{
		void onSignInSucceeded();
		void onSignInFailed();
	}

	/** The request code BpGooglePlayService forwards results of. */
	static final int RC_RESOLVE = BpGooglePlayService.GOOGLEPLAYSERVICE_REQUEST_CODE;

	private Activity mActivity;
	private GameHelperListener mListener = null;
	private GoogleApiClient mGoogleApiClient = null;
	private boolean mConnectOnStart = true;
	private boolean mConnecting = false;
	// The player asked to sign in and has not been offered the fixing screen yet.
	private boolean mUserInitiatedSignIn = false;
	// The fixing screen is open; its result decides the sign-in.
	private boolean mExpectingResolution = false;

	/**
	 * clientsToUse names the services to connect (1 = games); the games client is the only one
	 * there is, so it is always the one built.
	 */
	public GameHelper(Activity activity, int clientsToUse)
	{
		mActivity = activity;
	}

	public void setup(GameHelperListener listener)
	{
		mListener = listener;
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public void setConnectOnStart(boolean connectOnStart)
	{
		mConnectOnStart = connectOnStart;
	}

	public GoogleApiClient getApiClient()
	{
		return mGoogleApiClient;
	}

	public boolean isSignedIn()
	{
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn()
	{
		if (isSignedIn())
		{
			mListener.onSignInSucceeded();
			return;
		}
		mConnectOnStart = true;
		mUserInitiatedSignIn = true;
		if (!mConnecting && !mExpectingResolution)
		{
			connect();
		}
	}

	public void signOut()
	{
		mConnectOnStart = false;
		mUserInitiatedSignIn = false;
		mConnecting = false;
		mGoogleApiClient.disconnect();
	}

	public void onStart(Activity activity)
	{
		mActivity = activity;
		// While the fixing screen is open its result, not the start, decides the next connect.
		if (mConnectOnStart && !mExpectingResolution && !isSignedIn())
		{
			connect();
		}
	}

	public void onStop()
	{
		mConnecting = false;
		mGoogleApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		// Results of the achievement and leaderboard screens share the code; only a pending fix counts.
		if (requestCode != RC_RESOLVE || !mExpectingResolution)
		{
			return;
		}
		mExpectingResolution = false;
		if (responseCode == Activity.RESULT_OK)
		{
			connect();
		}
		else
		{
			signInFailed();
		}
	}

	private void connect()
	{
		mConnecting = true;
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnected(Bundle connectionHint)
	{
		mConnecting = false;
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		mConnecting = false;
		// Only a sign-in the player asked for opens the fixing screen, and only once per request.
		if (mUserInitiatedSignIn && result.hasResolution())
		{
			mUserInitiatedSignIn = false;
			mExpectingResolution = true;
			result.startResolutionForResult(mActivity, RC_RESOLVE);
			return;
		}
		mUserInitiatedSignIn = false;
		signInFailed();
	}

	/** A failed sign-in is not tried again on start; the player has to ask again. */
	private void signInFailed()
	{
		mConnectOnStart = false;
		mListener.onSignInFailed();
	}
}
