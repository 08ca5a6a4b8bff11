/*
 * Bridges Google Play Games sign-in, achievements and leaderboards to native code through one
 * shared instance that wraps a GameHelper. Initialize must run first: it creates the helper on the
 * UI thread and installs a listener that reports sign-in success, with the player's name, or
 * failure. Each request posts its work to the UI thread through MainActivity. Results flow back
 * through JNI_GooglePlayService.nativeBpGooglePlayServiceSystemCallback with one of the four code
 * constants, false, and a string payload. The activity's onStart, onStop and onActivityResult are
 * forwarded here so the helper sees lifecycle changes and activity results.
 */
package com.GalroRen.GooglePlayService;

import android.content.Intent;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.JNI_GooglePlayService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BpGooglePlayService
{
	/**
	 * Shared instance, created on the first GetInstance call and reused after that.
	 */
	private static BpGooglePlayService m_BpGooglePlayService = null;
	/**
	 * The same request code starts the Play Games UI activities here and filters results in
	 * onActivityResult.
	 */
	public static final int GOOGLEPLAYSERVICE_REQUEST_CODE   = 9001;

	/**
	 * These codes are the first argument of the native callback, and the payload differs by code:
	 * the display name for 0, null for 1, and JSON array text for 2 and 3.
	 */
	public static final int BpGooglePlayService_Login_Success = 0;
	public static final int BpGooglePlayService_Login_Fail = 1;
	public static final int BpGooglePlayService_Get_AchievementsInfo = 2;
	public static final int BpGooglePlayService_Get_LeaderboardInfo = 3;

	/**
	 * Stays null until the UI-thread task posted by Initialize runs; every other method
	 * dereferences it, so calling them earlier throws a NullPointerException.
	 */
	protected GameHelper mHelper = null;

	public static BpGooglePlayService GetInstance()
	{
		// singleton pattern
		if(m_BpGooglePlayService == null)
		{
			m_BpGooglePlayService = new BpGooglePlayService();
		}

		return m_BpGooglePlayService;
	}

	public void Initialize()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mHelper = new GameHelper(MainActivity.GetInstance(), 1);
				// This listener is the only path by which sign-in results reach native code; a
				// null current player still counts as success and reports "???" as the name.
				GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener()
				{
					@Override
					public void onSignInSucceeded()
					{
						Player player = Games.Players.getCurrentPlayer(mHelper.getApiClient());
						String displayName;
						if (player == null) {
							displayName = "???";
						}
						else {
							displayName = player.getDisplayName();
						}
						JNI_GooglePlayService.nativeBpGooglePlayServiceSystemCallback(BpGooglePlayService_Login_Success, false, displayName);
					}

					@Override
					public void onSignInFailed()
					{
						JNI_GooglePlayService.nativeBpGooglePlayServiceSystemCallback(BpGooglePlayService_Login_Fail, false, null);
					}
				};

				mHelper.setup(listener);
				// Keeps the helper from connecting on its own when onStart runs, so sign-in starts
				// from Request_Login.
				mHelper.setConnectOnStart(false);
			}
		});
	}


	public void Request_Login()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mHelper.beginUserInitiatedSignIn();
			}
		});
	}

	public void Request_Logout()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mHelper.signOut();
			}
		});
	}

	public void Request_onShowAchievements()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// When signed out this does nothing and sends no callback.
				if (isSignedIn() ){
					MainActivity.GetInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), GOOGLEPLAYSERVICE_REQUEST_CODE);
				}
			}
		});
	}

	public void Request_onShowLeaderboards()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isSignedIn() ){
					MainActivity.GetInstance().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), GOOGLEPLAYSERVICE_REQUEST_CODE);
				}
			}
		});
	}

	public void Achievement_Unlock(final String sAchivement_ID)
	{
		// The sign-in and null checks run on the calling thread before the work is posted; a null
		// ID or a signed-out state drops the call without notice.
		if (isSignedIn() && sAchivement_ID != null )
		{
			MainActivity.GetInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Games.Achievements.unlock(getApiClient(), sAchivement_ID);
				}
			});
		}
	}

	public void Achievement_increment(final String sAchivement_ID, final int nProgress)
	{
		if (isSignedIn() && sAchivement_ID != null)
		{
			MainActivity.GetInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					// nProgress is the number of steps to add, not a new total.
					Games.Achievements.increment(getApiClient(), sAchivement_ID, nProgress);
				}
			});
		}
	}

	public void Leaderboard_SubmitScore(final String sLeaderboard_ID, final int nScore)
	{
		if (isSignedIn() && sLeaderboard_ID != null){
			MainActivity.GetInstance().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Games.Leaderboards.submitScore(getApiClient(), sLeaderboard_ID, nScore);
				}
			});
		}
	}
	public void Request_AchievementsInfo()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Returns without a callback when signed out, so native code waiting for code 2
				// receives nothing.
				if (!isSignedIn() ) return;
				Games.Achievements.load(getApiClient(), false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>()
				{
					@Override
					public void onResult(Achievements.LoadAchievementsResult result)
					{
						// Builds one JSON object per achievement; for example, two achievements
						// give [{"AchievementName":..,"AchievementId":..},{..}] and an empty
						// buffer sends "[]". If put throws, the partly filled object is still
						// appended.
						JSONArray jArray = new JSONArray();
						AchievementBuffer buffer = result.getAchievements();
						int nAchievementsCount = buffer.getCount();
						for(int i = 0; i < nAchievementsCount; i = i + 1)
						{
							JSONObject jAchievement = new JSONObject();
							try
							{
								Achievement ach = buffer.get(i);
								jAchievement.put("AchievementName",ach.getName());
								jAchievement.put("AchievementId",ach.getAchievementId());

							} catch (JSONException e) {
								e.printStackTrace();
							}

							jArray.put(jAchievement);
						}
						// The buffer is released only after every entry is copied into JSON,
						// because its items cannot be read after release.
						buffer.release();
						JNI_GooglePlayService.nativeBpGooglePlayServiceSystemCallback(BpGooglePlayService_Get_AchievementsInfo,false,jArray.toString());
					}
				});
			}
		});
	}
	public void Request_LeaderboardsInfo()
	{
		MainActivity.GetInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (!isSignedIn() ) return;
				Games.Leaderboards.loadLeaderboardMetadata(getApiClient(), false).setResultCallback(new ResultCallback<Leaderboards.LeaderboardMetadataResult>()
				{
					@Override
					public void onResult(Leaderboards.LeaderboardMetadataResult result)
					{
						// Same shape as the achievements list but with the keys LeaderboardId and
						// LeaderboardName, reported under code 3.
						JSONArray jArray = new JSONArray();
						LeaderboardBuffer buffer = result.getLeaderboards();
						int nLeaderboardCount = buffer.getCount();
						for(int i = 0; i < nLeaderboardCount; i = i+ 1)
						{
							JSONObject jLeaderBoard = new JSONObject();
							try
							{
								Leaderboard LeaderBoard = buffer.get(i);
								jLeaderBoard.put("LeaderboardId",LeaderBoard.getLeaderboardId());
								jLeaderBoard.put("LeaderboardName", LeaderBoard.getDisplayName());
							} catch (JSONException e) {
								e.printStackTrace();

							}

							jArray.put(jLeaderBoard);

						}
						buffer.release();
						JNI_GooglePlayService.nativeBpGooglePlayServiceSystemCallback(BpGooglePlayService_Get_LeaderboardInfo,false,jArray.toString());
					}
				});
			}
		});

	}
	/**
	 * Throws if the task from Initialize has not yet created mHelper.
	 */
	public boolean isSignedIn() { return mHelper.isSignedIn(); }
	private GoogleApiClient getApiClient() { return mHelper.getApiClient(); }

	public void onStart()
	{
		mHelper.onStart(MainActivity.GetInstance());
	}
	public void onStop()
	{
		mHelper.onStop();
	}
	/**
	 * Only results with GOOGLEPLAYSERVICE_REQUEST_CODE reach the helper; results with any other
	 * request code are ignored here.
	 */
	public void onActivityResult(int request, int response, Intent data)
	{
		if(request == GOOGLEPLAYSERVICE_REQUEST_CODE)
		{
			mHelper.onActivityResult(request, response, data);
		}
	}
}
