// Stand-in for the platform SDK's SignInListener: called when a sign-in (persisted or with a channel) finishes; userKey is the account's cn.
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SignInListener
{
	void onSignIn(Result result, String userKey);
}
