/*
 * Switches the list from mode 1 to mode 0. It swaps the tab backgrounds, reloads activity.files
 * through loadRemoteFiles, and then shows either the list or the empty view before redrawing.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.List;

// 仅在 listMode 为 1 时切回 0 并重新加载列表
final class LeftTabClickListener3 implements View.OnClickListener {
	LeftTabClickListener3(FileListActivity2 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		if (activity.listMode == 1) {
			activity.localButton.setBackgroundResource(R.drawable.btn_left_pressed);
			activity.receivedButton.setBackgroundResource(R.drawable.btn_right_normal);
			activity.listMode = 0;
			// Selection 1 is the first file row below the adapter's header.
			activity.listView.setSelection(1);
			activity.loadRemoteFiles();
			List<FileRecord> files = activity.files;
			// When the list is empty, the adapter keeps its previous items; only the views are
			// swapped.
			if (files.size() > 0) {
				activity.listView.setVisibility(View.VISIBLE);
				activity.fileAdapter.setItems(files);
				activity.noFileView.setVisibility(View.GONE);
			} else {
				activity.listView.setVisibility(View.GONE);
				activity.noFileView.setVisibility(View.VISIBLE);
			}
			activity.fileAdapter.notifyDataSetChanged();
		}
	}
	
	final FileListActivity2 activity;
}
