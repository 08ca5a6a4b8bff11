// Stand-in for the Facebook SDK 3 FacebookException: the error a Graph request or a dialog
// completes with.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException(String message)
	{
		super(message);
	}
}
