/*
 * Writes debug logs under the tag AbLogUtil; a null message is logged as the text null.
 */
package com.welvetec;

import android.util.Log;

/**
 * Debug log output.
 */
public class AbLogUtil {

	private static final String TAG = "AbLogUtil";

	public static void d(String msg) {
		Log.d(TAG, "" + msg);
	}
}
