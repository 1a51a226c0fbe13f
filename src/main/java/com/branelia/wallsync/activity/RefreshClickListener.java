package com.branelia.wallsync.activity;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	RefreshClickListener(FileListActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Delegates to the activity's share helper for this activity.
		activity.shareSelectedFiles();
	}
	
	final FileListActivity2 activity;
}
