package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Map;

/**
 * Stand-in for the Play Games leaderboards service (Games.Leaderboards): takes the signed-in
 * player's scores, loads the leaderboards back, and gives the intent of the leaderboards screen.
 * Calls need a connected client.
 */
public class Leaderboards
{
	public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";

	public static class LeaderboardMetadataResult
	{
		private final LeaderboardBuffer mBuffer;

		LeaderboardMetadataResult(LeaderboardBuffer buffer)
		{
			mBuffer = buffer;
		}

		public LeaderboardBuffer getLeaderboards()
		{
			return mBuffer;
		}
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score)
	{
		Map<String, Leaderboard> leaderboards = client.signedInPlayer().leaderboards;
		Leaderboard leaderboard = leaderboards.get(leaderboardId);
		if (leaderboard == null)
		{
			leaderboard = new Leaderboard(leaderboardId);
			leaderboards.put(leaderboardId, leaderboard);
		}
		leaderboard.mBestScore = Math.max(leaderboard.mBestScore, score);
	}

	/** forceReload does not matter here: the record is local and always current. */
	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload)
	{
		return new PendingResult<LeaderboardMetadataResult>(new LeaderboardMetadataResult(new LeaderboardBuffer(client.signedInPlayer().leaderboards.values())));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client)
	{
		client.signedInPlayer();
		return new Intent(ACTION_SHOW_LEADERBOARDS);
	}
}
