// Stand-in for the platform SDK's SignOutListener: called when a sign-out finishes.
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignOutListener
{
	void onSignOut(Result result);
}
