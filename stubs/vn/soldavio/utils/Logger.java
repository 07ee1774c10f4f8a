/*
 * Stand-in for the SoldaVio ad SDK's Logger: writes to the Android log.
 */
package vn.soldavio.utils;

import android.util.Log;

public class Logger {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}

	public static void w(String tag, String message) {
		Log.w(tag, message);
	}
}
