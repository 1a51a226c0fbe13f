/*
 * Sorts activity.files in place with SortComparator(2), stores sortOrder 1 so the header
 * highlights bt_time, and redraws. The rows reorder because the adapter holds this same list.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.net.SortComparator;

import java.util.Collections;

final class SortByTimeClickListener implements View.OnClickListener {
	SortByTimeClickListener(FileListAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		Collections.sort(adapter.activity.files, new SortComparator(2));
		adapter.activity.sortOrder = 1;
		adapter.activity.fileAdapter.notifyDataSetChanged();
	}

	final FileListAdapter3 adapter;
}
