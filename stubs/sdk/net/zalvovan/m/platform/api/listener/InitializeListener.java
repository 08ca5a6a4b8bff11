// Stand-in for the platform SDK's InitializeListener: called when initialize finishes.
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface InitializeListener
{
	void onInitialized(Result result);
}
