package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.leaderboard.Leaderboard;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games Player: the local player signed in with a device account, shown by
 * the account's name before '@'. It also holds what the service keeps for the player: the
 * achievements unlocked or incremented and the leaderboards scores were submitted to, by id, in the
 * order first touched.
 */
public class Player
{
	private final String mDisplayName;
	public final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();
	public final Map<String, Leaderboard> leaderboards = new LinkedHashMap<String, Leaderboard>();

	public Player(String accountName)
	{
		int at = accountName.indexOf('@');
		mDisplayName = at > 0 ? accountName.substring(0, at) : accountName;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
}
