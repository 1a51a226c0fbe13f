/*
 * Sorts activity.files in place with SortComparator(1), stores sortOrder 4 so the header
 * highlights bt_share, and redraws. The rows reorder because the adapter holds this same list.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.net.SortComparator;

import java.util.Collections;

final class SortBySizeClickListener implements View.OnClickListener {
	SortBySizeClickListener(FileListAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		Collections.sort(adapter.activity.files, new SortComparator(1));
		adapter.activity.sortOrder = 4;
		adapter.activity.fileAdapter.notifyDataSetChanged();
	}

	final FileListAdapter3 adapter;
}
