// Stand-in for the Facebook SDK 3 Response: what a Graph request completed with, either the
// answer as a GraphObject or an error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response
{
	private final GraphObject graphObject;
	private final FacebookException error;

	Response(final JSONObject answer, FacebookException error)
	{
		this.graphObject = answer == null ? null : new GraphObject()
		{
			public JSONObject getInnerJSONObject()
			{
				return answer;
			}
		};
		this.error = error;
	}

	/** The error, or null when the request was answered. */
	public FacebookException getError()
	{
		return error;
	}

	/** The answer, or null when the request failed. */
	public GraphObject getGraphObject()
	{
		return graphObject;
	}
}
