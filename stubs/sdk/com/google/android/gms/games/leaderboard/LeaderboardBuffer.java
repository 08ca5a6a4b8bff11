package com.google.android.gms.games.leaderboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for the Play Games LeaderboardBuffer: the leaderboards a metadata load returned.
 */
public class LeaderboardBuffer
{
	private final List<Leaderboard> mItems;

	LeaderboardBuffer(Collection<Leaderboard> items)
	{
		mItems = new ArrayList<Leaderboard>(items);
	}

	public int getCount()
	{
		return mItems.size();
	}

	public Leaderboard get(int position)
	{
		return mItems.get(position);
	}

	/** Frees the buffer's data, as the real buffer closes its data holder; it is empty after. */
	public void release()
	{
		mItems.clear();
	}
}
