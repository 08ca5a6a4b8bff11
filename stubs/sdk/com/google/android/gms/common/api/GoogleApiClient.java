package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' GoogleApiClient with the games service: connect() signs in the
 * local player, the first Google account on the device, and answers later on the main thread. With
 * no Google account the connection fails with SIGN_IN_REQUIRED, whose resolution is the system's
 * add-account screen. The service's record of each player (achievements, scores) is kept here for
 * the client's lifetime.
 */
public class GoogleApiClient
{
	public static final String ACCOUNT_TYPE = "com.google";

	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);
	}

	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder
	{
		private final Context mContext;
		private final ConnectionCallbacks mCallbacks;
		private final OnConnectionFailedListener mFailedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener)
		{
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		public GoogleApiClient build()
		{
			return new GoogleApiClient(this);
		}
	}

	private final Builder mBuilder;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Player> mPlayers = new HashMap<String, Player>();
	private Player mPlayer = null;

	private GoogleApiClient(Builder builder)
	{
		mBuilder = builder;
	}

	public void connect()
	{
		mHandler.removeCallbacksAndMessages(null);
		Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length == 0)
		{
			Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT);
			addAccount.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] { ACCOUNT_TYPE });
			final ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount);
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mBuilder.mFailedListener.onConnectionFailed(result);
				}
			});
			return;
		}
		final String name = accounts[0].name;
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Player player = mPlayers.get(name);
				if (player == null)
				{
					player = new Player(name);
					mPlayers.put(name, player);
				}
				mPlayer = player;
				mBuilder.mCallbacks.onConnected(null);
			}
		});
	}

	/** Ends the connection, and drops an answer to connect() not delivered yet. */
	public void disconnect()
	{
		mHandler.removeCallbacksAndMessages(null);
		mPlayer = null;
	}

	public boolean isConnected()
	{
		return mPlayer != null;
	}

	/** The signed-in player; a service call on a client that is not connected is an error. */
	public Player signedInPlayer()
	{
		if (mPlayer == null) throw new IllegalStateException("GoogleApiClient is not connected");
		return mPlayer;
	}
}
