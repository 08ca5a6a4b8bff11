package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for the Play Games Leaderboard: one leaderboard the player submitted to, keeping the
 * best (highest) score. No console definitions exist here, so its display name is its id.
 */
public class Leaderboard
{
	private final String mId;
	long mBestScore = Long.MIN_VALUE;

	Leaderboard(String id)
	{
		mId = id;
	}

	public String getLeaderboardId()
	{
		return mId;
	}

	public String getDisplayName()
	{
		return mId;
	}
}
