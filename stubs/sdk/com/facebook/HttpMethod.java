// Stand-in for the Facebook SDK 3 HttpMethod: the method of a Graph request. The app only reads,
// so GET is the one method.
package com.facebook;

public enum HttpMethod
{
	GET
}
