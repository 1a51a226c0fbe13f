/*
 * Dispatches FileCategoryActivity2's message codes: 0 calls resetBackPressed, 1 shows the
 * placeholder and hides the grid, and 2 asks ApiClient to check for an update. Any other code is
 * ignored.
 */
package com.branelia.wallsync.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ApiClient;

final class FileCategory2Handler extends Handler {
	final FileCategoryActivity2 activity;

	FileCategory2Handler(FileCategoryActivity2 activityArg) {
		activity = activityArg;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			FileCategoryActivity2.resetBackPressed(activity);
			break;
		case 1:
			// The placeholder is looked up again on every message and stored back on the activity.
			activity.placeholderView = activity.findViewById(R.id.area_no_file);
			activity.placeholderView.setVisibility(View.VISIBLE);
			activity.gridView.setVisibility(View.GONE);

			break;
		case 2:
			ApiClient.getInstance().checkUpdate();

			break;
		default:
			break;
		}
	}
}
