/*
 * Opens ReceiveDeviceListActivity with the current selection under the extra "frlist" and request
 * code 100. Nothing happens when activity.checkSelectionEmpty() returns true.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

final class OpenDeviceListListener implements View.OnClickListener {
	OpenDeviceListListener(FileListActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (!activity.checkSelectionEmpty()) {
			Intent intent = new Intent(activity, ReceiveDeviceListActivity.class);
			intent.putExtra("frlist", activity.selectedFiles);
			// Request code 100 identifies this result in the activity's onActivityResult.
			activity.startActivityForResult(intent, 100);
		}
	}
	
	final FileListActivity2 activity;
}
