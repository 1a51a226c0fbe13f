package com.umeng.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a third-party usage-analytics SDK that is not available to this build. It sends
 * and records nothing: session calls do nothing, and events are only written to the log.
 */
public final class a_2 {

	/** Session end, called from onPause. */
	public static void a(Context context) {
	}

	/** Session start, called from onResume. */
	public static void b(Context context) {
	}

	public static void c(Context context) {
	}

	public static void a() {
	}

	/** An event by name. */
	public static void a(Context context, String event) {
		Log.i("analytics", event);
	}

	/** An event by name with values. */
	public static void a(Context context, String event, Map values) {
		Log.i("analytics", event + " " + values);
	}
}
