// Stand-in for the Facebook SDK 3 Request: a Graph request of an open session, answered from the
// local account and the friends it holds (see Session): "me" (fields id, name, picture; a name
// the account lacks is left out, as Graph leaves out fields without a value),
// "me/invitable_friends" (the friends not using the app) and "fql" with the friend query
// "SELECT <name, uid, pic_square> FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 =
// me() [and uid2 > N] [ORDER BY uid2] [limit L])". Other paths, fields or queries, and any request
// of a session that is not open, complete with an error. Callbacks run on the main thread.
package com.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	private static final Pattern FRIEND_QUERY = Pattern.compile("SELECT (.+?) FROM user WHERE uid IN \\( *SELECT uid2 FROM friend"
			+ " WHERE uid1 = me\\(\\)(?: and uid2 > (\\d+))?(?: ORDER BY uid2)?(?: limit (\\d+))? *\\)", Pattern.CASE_INSENSITIVE);

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	/** Answers the requests in order on a later turn of the main looper. */
	public static void executeBatchAsync(final Request... requests)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				for (Request request : requests)
				{
					Response response = request.execute();
					if (request.callback != null)
					{
						request.callback.onCompleted(response);
					}
				}
			}
		});
	}

	private Response execute()
	{
		if (session == null || !session.isOpened())
		{
			return new Response(null, new FacebookException("Session is not open"));
		}
		try
		{
			SharedPreferences account = session.preferences();
			if (graphPath.equals("me"))
			{
				return new Response(me(account), null);
			}
			if (graphPath.equals("me/invitable_friends"))
			{
				JSONArray data = new JSONArray();
				for (JSONObject friend : friends(account))
				{
					if (!friend.optBoolean("installed"))
					{
						data.put(new JSONObject().put("id", friend.getString("id")).put("name", friend.optString("name"))
								.put("picture", picture(friend.getString("id"))));
					}
				}
				return new Response(new JSONObject().put("data", data), null);
			}
			if (graphPath.equals("fql"))
			{
				return new Response(friendQuery(account, parameters.getString("q", "")), null);
			}
			return new Response(null, new FacebookException("Unknown path " + graphPath));
		}
		catch (JSONException e)
		{
			return new Response(null, new FacebookException(e.getMessage()));
		}
		catch (NumberFormatException e)
		{
			return new Response(null, new FacebookException("Not a numeric id: " + e.getMessage()));
		}
	}

	private JSONObject me(SharedPreferences account) throws JSONException
	{
		String id = account.getString("user_id", "");
		JSONObject answer = new JSONObject();
		for (String field : parameters.getString("fields", "id,name").split(","))
		{
			field = field.trim();
			if (field.equals("id"))
			{
				answer.put("id", id);
			}
			else if (field.equals("name"))
			{
				answer.putOpt("name", account.getString("user_name", null));
			}
			else if (field.equals("picture"))
			{
				answer.put("picture", picture(id));
			}
			else
			{
				throw new JSONException("Unknown field " + field);
			}
		}
		return answer;
	}

	private JSONObject friendQuery(SharedPreferences account, String query) throws JSONException
	{
		Matcher matcher = FRIEND_QUERY.matcher(query.trim());
		if (!matcher.matches())
		{
			throw new JSONException("Unsupported query " + query);
		}
		String[] columns = matcher.group(1).split(",");
		long after = matcher.group(2) == null ? -1 : Long.parseLong(matcher.group(2));
		int limit = matcher.group(3) == null ? Integer.MAX_VALUE : Integer.parseInt(matcher.group(3));

		List<JSONObject> friends = friends(account);
		Collections.sort(friends, new Comparator<JSONObject>()
		{
			public int compare(JSONObject a, JSONObject b)
			{
				return Long.compare(Long.parseLong(a.optString("id")), Long.parseLong(b.optString("id")));
			}
		});
		JSONArray data = new JSONArray();
		for (JSONObject friend : friends)
		{
			long uid = Long.parseLong(friend.getString("id"));
			if (uid <= after || data.length() >= limit)
			{
				continue;
			}
			JSONObject row = new JSONObject();
			for (String column : columns)
			{
				column = column.trim();
				if (column.equals("uid"))
				{
					row.put("uid", uid);
				}
				else if (column.equals("name"))
				{
					row.put("name", friend.optString("name"));
				}
				else if (column.equals("pic_square"))
				{
					row.put("pic_square", pictureURL(friend.getString("id")));
				}
				else
				{
					throw new JSONException("Unknown column " + column);
				}
			}
			data.put(row);
		}
		return new JSONObject().put("data", data);
	}

	private static List<JSONObject> friends(SharedPreferences account) throws JSONException
	{
		JSONArray stored = new JSONArray(account.getString("friends", "[]"));
		List<JSONObject> friends = new ArrayList<JSONObject>();
		for (int i = 0; i < stored.length(); i++)
		{
			friends.add(stored.getJSONObject(i));
		}
		return friends;
	}

	private static JSONObject picture(String id) throws JSONException
	{
		return new JSONObject().put("data", new JSONObject().put("url", pictureURL(id)));
	}

	private static String pictureURL(String id)
	{
		return "https://graph.facebook.com/" + id + "/picture";
	}
}
