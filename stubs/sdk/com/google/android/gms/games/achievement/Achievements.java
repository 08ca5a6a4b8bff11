package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Map;

/**
 * Stand-in for the Play Games achievements service (Games.Achievements): unlocks and increments
 * the signed-in player's achievements, loads them back, and gives the intent of the achievements
 * screen. Calls need a connected client.
 */
public class Achievements
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

	public static class LoadAchievementsResult
	{
		private final AchievementBuffer mBuffer;

		LoadAchievementsResult(AchievementBuffer buffer)
		{
			mBuffer = buffer;
		}

		public AchievementBuffer getAchievements()
		{
			return mBuffer;
		}
	}

	private static Achievement record(GoogleApiClient client, String id)
	{
		Map<String, Achievement> achievements = client.signedInPlayer().achievements;
		Achievement achievement = achievements.get(id);
		if (achievement == null)
		{
			achievement = new Achievement(id);
			achievements.put(id, achievement);
		}
		return achievement;
	}

	public void unlock(GoogleApiClient client, String id)
	{
		record(client, id).mUnlocked = true;
	}

	public void increment(GoogleApiClient client, String id, int numSteps)
	{
		record(client, id).mCurrentSteps += numSteps;
	}

	/** forceReload does not matter here: the record is local and always current. */
	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload)
	{
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(client.signedInPlayer().achievements.values())));
	}

	public Intent getAchievementsIntent(GoogleApiClient client)
	{
		client.signedInPlayer();
		return new Intent(ACTION_SHOW_ACHIEVEMENTS);
	}
}
