/*
 * Writes info logs under the tag daoyou and debug logs under a tag the caller gives. The "" + logs
 * a null message as the text null.
 */
package com.privodex.daoyou.util;

import android.util.Log;

/**
 * Log output of the app.
 */
public class Logger {

	private static final String TAG = "daoyou";

	public static void i(String msg) {
		Log.i(TAG, "" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
