/*
 * Refreshes FileCategoryActivity when a category-changed broadcast arrives. A "local_file" source
 * reloads its categories. A "remote_file" source takes NetworkManager's category list into the
 * adapter, hides the placeholder and redraws.
 */
package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net2.NetworkManager;

final class FileCategoryChangeReceiver2 extends BroadcastReceiver {
	final FileCategoryActivity activity;

	private FileCategoryChangeReceiver2(FileCategoryActivity activityArg) {
		activity = activityArg;
	}

	FileCategoryChangeReceiver2(FileCategoryActivity activityArg, byte unused) {
		this(activityArg);
	}

	public final void onReceive(Context context, Intent intent) {
		// Only this action is handled. A source that is neither "local_file" nor "remote_file"
		// changes nothing.
		if ("com.branelia.filecategory.changed".equals(intent.getAction())) {
			if ("local_file".equals(activity.source)) {
				activity.reloadCategories();
			} else if ("remote_file".equals(activity.source)) {
				// Drops any queued message 1 so that a pending display of the placeholder cannot
				// bring back the view hidden just below.
				activity.handler.removeMessages(1);
				activity.placeholderView = activity.findViewById(R.id.area_no_file);
				activity.placeholderView.setVisibility(View.GONE);
				activity.adapter.setCategories(NetworkManager.getInstance().getCategories());
				activity.adapter.notifyDataSetChanged();
			}
		}
	}
}
