/*
 * Reloads FileCategoryActivity's categories on every broadcast it receives, but only while the
 * activity's source is "local_file"; the intent's action is not checked.
 */
package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LocalFileChangeReceiver extends BroadcastReceiver {
	final FileCategoryActivity activity;

	private LocalFileChangeReceiver(FileCategoryActivity activityArg) {
		activity = activityArg;
	}

	LocalFileChangeReceiver(FileCategoryActivity activityArg, byte unused) {
		this(activityArg);
	}

	public final void onReceive(Context context, Intent intent) {
		if ("local_file".equals(activity.source)) {
			activity.reloadCategories();
		}
	}
}
