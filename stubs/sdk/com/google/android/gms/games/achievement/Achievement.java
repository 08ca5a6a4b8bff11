package com.google.android.gms.games.achievement;

/**
 * Stand-in for the Play Games Achievement: one achievement of the player, unlocked or counted up
 * in steps. No console definitions exist here, so its name is its id.
 */
public class Achievement
{
	private final String mId;
	boolean mUnlocked = false;
	int mCurrentSteps = 0;

	Achievement(String id)
	{
		mId = id;
	}

	public String getAchievementId()
	{
		return mId;
	}

	public String getName()
	{
		return mId;
	}
}
