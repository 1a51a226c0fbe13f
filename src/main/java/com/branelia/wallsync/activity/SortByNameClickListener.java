/*
 * Sorts activity.files in place with SortComparator(0), stores sortOrder 2 so the header
 * highlights bt_ab, and redraws. The rows reorder because the adapter holds this same list.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.net.SortComparator;

import java.util.Collections;

final class SortByNameClickListener implements View.OnClickListener {
	SortByNameClickListener(FileListAdapter3 adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		Collections.sort(adapter.activity.files, new SortComparator(0));
		adapter.activity.sortOrder = 2;
		adapter.activity.fileAdapter.notifyDataSetChanged();
	}

	final FileListAdapter3 adapter;
}
