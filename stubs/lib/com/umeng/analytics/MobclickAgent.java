// Stand-in for the Umeng analytics agent, without network: sessions and errors go to the log.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

	public static synchronized void onResume(Context context) {
		resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	/** Logs how long the screen was shown since its onResume. */
	public static synchronized void onPause(Context context) {
		String page = context.getClass().getName();
		Long start = resumedAt.remove(page);
		if (start != null)
			Log.i(TAG, page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
	}

	public static void reportError(Context context, String error) {
		Log.e(TAG, context.getClass().getName() + ": " + error);
	}
}
