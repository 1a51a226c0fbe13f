/*
 * Toggles select-all from the list header. Selecting checks every record in activity.files,
 * rebuilds selectedFiles from them, and sets isShare and the share text. Unselecting clears each
 * record's check and removes it from selectedFiles. Both paths flip allSelected and redraw, so the
 * header icon and row checks follow.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class SelectAllClickListener2 implements View.OnClickListener {
	SelectAllClickListener2(FileListAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		List sharedFiles = new ArrayList();
		List unsharedFiles = new ArrayList();
		// allSelected is the select-all toggle: false selects every file, true unselects them.
		if (!adapter.activity.allSelected) {
			// The selection is cleared first so that records already selected are not added a
			// second time.
			adapter.activity.selectedFiles.clear();
			if (adapter.activity.files != null) {
				FileRecord fileRecord;
				for (Iterator iterator = adapter.activity.files.iterator(); iterator
						.hasNext(); adapter.activity.selectedFiles.add(fileRecord)) {
					fileRecord = (FileRecord) iterator.next();
					fileRecord.setChecked(true);
					// Records whose isShare is neither 1 nor 0 go into neither list, but they
					// still count toward files.size() below.
					if (fileRecord.getIsShare() == 1)
						sharedFiles.add(fileRecord);
					else if (fileRecord.getIsShare() == 0)
						unsharedFiles.add(fileRecord);
				}

				// If every file is shared, the share text offers cancel, otherwise share. An empty list
				// counts as all shared (0 == 0).
				if (sharedFiles.size() == adapter.activity.files.size()) {
					adapter.activity.isShare = false;
					adapter.activity.shareText.setText(R.string.cancel);
				} else {
					adapter.activity.isShare = true;
					adapter.activity.shareText.setText(R.string.share);
				}
			}
			adapter.activity.allSelected = true;
			adapter.activity.fileAdapter.notifyDataSetChanged();
		} else {
			if (adapter.activity.files != null) {
				FileRecord fileRecord;
				for (Iterator iterator = adapter.activity.files.iterator(); iterator
						.hasNext(); adapter.activity.selectedFiles.remove(fileRecord)) {
					// The removal runs in the update clause after the flag is cleared. The share
					// text is left unchanged on this path.
					fileRecord = (FileRecord) iterator.next();
					fileRecord.setChecked(false);
				}
			}

			adapter.activity.allSelected = false;
			adapter.activity.fileAdapter.notifyDataSetChanged();
		}
	}

	final FileListAdapter3 adapter;
}
