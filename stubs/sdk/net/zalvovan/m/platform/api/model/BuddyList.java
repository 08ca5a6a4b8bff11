// Stand-in for the platform SDK's BuddyList: the buddies of the signed-in account. There is no
// platform server here, so the list is empty.
package net.zalvovan.m.platform.api.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuddyList
{
	private final String m_Cn;
	private final JSONArray m_Buddies = new JSONArray();

	public BuddyList(String cn)
	{
		m_Cn = cn;
	}

	public JSONObject toJSONObject() throws JSONException
	{
		return new JSONObject().put("cn", m_Cn).put("buddyList", m_Buddies);
	}
}
