// Stand-in for the platform SDK's SendMessageListener: called when a message was sent or refused.
package net.zalvovan.m.platform.api.listener;

import net.zalvovan.m.platform.api.Result;

public interface SendMessageListener
{
	void onSend(Result result);
}
