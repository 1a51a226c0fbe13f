package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

final class DeleteClickListener3 implements View.OnClickListener {
	DeleteClickListener3(FileListActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (!activity.checkSelectionEmpty()) {
			// Type 2 files in mode 1 only get a toast. Everything else gets the delete dialog.
			if (2 == activity.category.getTotal() && activity.listMode == 1) {
				activity.showToastRes(R.string.local_apk_cant_del);
			} else {
				activity.showDeleteDialog();
			}
		}
	}
	
	final FileListActivity2 activity;
}
