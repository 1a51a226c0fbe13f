package com.branelia.wallsync;

import android.app.Activity;
import android.app.Application;

import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.CrashHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The application class. Every BaseActivity adds itself here in onCreate, so the last one added
 * is the top activity and finishAllActivities closes them all.
 */
public class WSApplication extends Application {
	private List activities = new ArrayList();
	private boolean initialized;
	/** Cleared once the update prompt has been shown; ApiClient.checkUpdate reads it. */
	private boolean checkUpdate = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// The one place that starts AppUtils (with it DaoFactory) and the crash handler.
		AppUtils.init(this);
		CrashHandler.getInstance().init(this);
	}

	public final void addActivity(Activity activity) {
		activities.add(activity);
	}

	public final void finishAllActivities() {
		for (int i = 0; i < activities.size(); i++) {
			((Activity) activities.get(i)).finish();
		}
		activities.clear();
	}

	/**
	 * Returns the activity added last, or null before any was added.
	 */
	public final Activity getTopActivity() {
		if (activities.isEmpty()) {
			return null;
		}
		return (Activity) activities.get(activities.size() - 1);
	}

	public final boolean isInitialized() {
		return initialized;
	}

	public final void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public final boolean isCheckUpdate() {
		return checkUpdate;
	}

	public final void setCheckUpdate(boolean checkUpdate) {
		this.checkUpdate = checkUpdate;
	}
}
