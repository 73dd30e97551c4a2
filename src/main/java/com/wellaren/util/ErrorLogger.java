/*
 * Writes an exception's message and stack trace to the Android error log; a null message is logged
 * as the text null.
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
	public static void log(Exception e) {
		Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
	}
}
