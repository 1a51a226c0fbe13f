package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.net.SortComparator;

import java.util.Collections;

/**
 * Class SortByTimeListener listens to the event when sort by time button is clicked. 
 */

final class SortByTimeListener implements View.OnClickListener {
    final FileListAdapter adapter;
    
	SortByTimeListener(FileListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onClick(View view) {
		// Sorts activity.files in place with SortComparator mode 2, then asks the activity's
		// adapter to redraw.
		Collections.sort(this.adapter.activity.files, new SortComparator(2));
		this.adapter.activity.adapter.notifyDataSetChanged();
	}
}
