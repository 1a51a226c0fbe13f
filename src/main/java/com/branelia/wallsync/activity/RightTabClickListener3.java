/*
 * Switches the list from mode 0 to mode 1. It swaps the tab backgrounds, reloads activity.files
 * through loadLocalFiles, and shows either the list or the empty view. A click while already in
 * mode 1 does nothing.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.List;

final class RightTabClickListener3 implements View.OnClickListener {
	RightTabClickListener3(FileListActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.listMode == 0) {
			activity.localButton.setBackgroundResource(R.drawable.btn_left_one);
			activity.receivedButton.setBackgroundResource(R.drawable.btn_right_pressed);
			activity.listMode = 1;
			// Selection 0 is the header row here, whereas the left tab scrolls to row 1.
			activity.listView.setSelection(0);
			activity.loadLocalFiles();
			List<FileRecord> files = activity.files;
			if (files.size() > 0) {
				activity.listView.setVisibility(View.VISIBLE);
				activity.fileAdapter.setItems(files);
				activity.noFileView.setVisibility(View.GONE);
			} else if (files.size() == 0) {
				activity.listView.setVisibility(View.GONE);
				activity.noFileView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	final FileListActivity2 activity;
}
