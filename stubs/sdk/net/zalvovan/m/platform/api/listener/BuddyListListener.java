// Stand-in for the platform SDK's BuddyListListener: called when the buddy list arrives (null on failure).
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.BuddyList;

public interface BuddyListListener
{
	void onReceiveBuddyList(Result result, BuddyList buddyList);
}
