// Stand-in for the Facebook SDK 3 GraphObject: the answer of a Graph request, read through its
// JSON object.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphObject
{
	JSONObject getInnerJSONObject();
}
