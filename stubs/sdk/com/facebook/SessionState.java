// Stand-in for the Facebook SDK 3 SessionState: the states a Session goes through. A new session
// is CREATED, or CREATED_TOKEN_LOADED when it holds a token kept from an earlier log-in; opening
// passes through OPENING to OPENED (or CLOSED_LOGIN_FAILED); log-out ends in CLOSED.
package com.facebook;

public enum SessionState
{
	CREATED,
	CREATED_TOKEN_LOADED,
	OPENING,
	OPENED,
	CLOSED_LOGIN_FAILED,
	CLOSED
}
