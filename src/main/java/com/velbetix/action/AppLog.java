package com.velbetix.action;

import android.util.Log;

/**
 * Log output of the install report.
 */
public class AppLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
