// Stand-in for the platform SDK's User: the signed-in account (its cn and the channel it signed in
// with).
package net.zalvovan.m.platform.api.model;

import org.json.JSONException;
import org.json.JSONObject;

public class User
{
	private final String m_Cn;
	private final String m_Channel;

	public User(String cn, String channel)
	{
		m_Cn = cn;
		m_Channel = channel;
	}

	public JSONObject toJSONObject() throws JSONException
	{
		return new JSONObject().put("cn", m_Cn).put("channel", m_Channel);
	}
}
