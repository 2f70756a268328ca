/*
 * Static helpers that write messages to the Android log under the tag "LogTrace". Debug messages
 * are written only while the DEBUG flag is set.
 */
package jp.co.velralio.advop.monitorservice.logtrace;

import android.util.Log;

public class LogTraceUtils {
	private static final String TAG = "LogTrace";
	private static boolean DEBUG = true;

	public static void putInfoLog(String log) {
		Log.i( TAG, log );
	}

	public static void putDebugLog(String log) {
		if ( DEBUG ) {
			Log.d( TAG, log );
		}
	}

	public static void putWarnLog(String log) {
		Log.w( TAG, log );
	}

	public static void putErrorLog(String log) {
		Log.e( TAG, log );
	}
}
