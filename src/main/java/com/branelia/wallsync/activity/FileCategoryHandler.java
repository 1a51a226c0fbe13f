/*
 * Dispatches FileCategoryActivity's message codes: 0 calls resetBackPressed, 1 shows the
 * placeholder, and 2 asks ApiClient to check for an update. Unlike code 1 for
 * FileCategoryActivity2, code 1 here leaves the other views as they are.
 */
package com.branelia.wallsync.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ApiClient;

final class FileCategoryHandler extends Handler {
	final FileCategoryActivity activity;

	FileCategoryHandler(FileCategoryActivity activityArg) {
		activity = activityArg;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			FileCategoryActivity.resetBackPressed(activity);
			break;
		case 1:
			activity.placeholderView = activity.findViewById(R.id.area_no_file);
			activity.placeholderView.setVisibility(View.VISIBLE);
			break;
		case 2:
			ApiClient.getInstance().checkUpdate();
			break;
		default:
			break;
		}
	}
}
