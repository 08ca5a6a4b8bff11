package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Stand-in for the Play Games entry point Games: its players, achievements and leaderboards
 * services, each working on the player signed in on the GoogleApiClient passed.
 */
public final class Games
{
	public static final PlayersApi Players = new PlayersApi();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	private Games()
	{
	}

	public static final class PlayersApi
	{
		public Player getCurrentPlayer(GoogleApiClient client)
		{
			return client.signedInPlayer();
		}
	}
}
