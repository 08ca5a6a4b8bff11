// Stand-in for the platform SDK's UserListener: called when the signed-in user arrives (null on failure).
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;
import net.zalvovan.m.platform.api.model.User;

public interface UserListener
{
	void onReceiveUser(Result result, User user);
}
