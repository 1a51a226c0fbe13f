/*
 * Sorts activity.files in place with SortComparator(3), stores sortOrder 3 so the header
 * highlights bt_file, and redraws. The rows reorder because the adapter holds this same list.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.net.SortComparator;

import java.util.Collections;

final class SortByTypeClickListener implements View.OnClickListener {
	SortByTypeClickListener(FileListAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		Collections.sort(adapter.activity.files, new SortComparator(3));
		adapter.activity.sortOrder = 3;
		adapter.activity.fileAdapter.notifyDataSetChanged();
	}

	final FileListAdapter3 adapter;
}
