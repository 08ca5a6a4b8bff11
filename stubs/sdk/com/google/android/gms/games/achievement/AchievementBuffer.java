package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Play Games AchievementBuffer: the achievements a load returned.
 */
public class AchievementBuffer
{
	private final List<Achievement> mItems;

	AchievementBuffer(Collection<Achievement> items)
	{
		mItems = new ArrayList<Achievement>(items);
	}

	public int getCount()
	{
		return mItems.size();
	}

	public Achievement get(int position)
	{
		return mItems.get(position);
	}

	/** Frees the buffer's data, as the real buffer closes its data holder; it is empty after. */
	public void release()
	{
		mItems.clear();
	}
}
