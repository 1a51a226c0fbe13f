package com.umeng;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a third-party usage-analytics SDK that is not available to this build. It sends
 * and records nothing: session calls do nothing, and events are only written to the log.
 */
public final class Analytics {

	/** Session end, called from onPause. */
	public static void onPause(Context context) {
	}

	/** Session start, called from onResume. */
	public static void onResume(Context context) {
	}

	/** Called once when the app launches, from the splash screen's onCreate. */
	public static void onLaunch(Context context) {
	}

	/** Called once at launch, just before the start event is logged. */
	public static void beforeStartEvent() {
	}

	/** An event by name. */
	public static void logEvent(Context context, String event) {
		Log.i("analytics", event);
	}

	/** An event by name with values. */
	public static void logEvent(Context context, String event, Map values) {
		Log.i("analytics", event + " " + values);
	}
}
