package com.branelia.wallsync.activity;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	RefreshClickListener(FileListActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Delegates to the activity's static refresh helper for this activity.
		FileListActivity2.refreshList(activity);
	}
	
	final FileListActivity2 activity;
}
