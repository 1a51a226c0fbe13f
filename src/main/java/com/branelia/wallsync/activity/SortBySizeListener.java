package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.net.SortComparator;

import java.util.Collections;

/**
 * Class SortBySizeListener listens to the event when the share sort button is clicked. 
 */

final class SortBySizeListener implements View.OnClickListener {
    final FileListAdapter adapter;
    
    SortBySizeListener(FileListAdapter adapter){
        this.adapter = adapter;
    }
	
	@Override
	public final void onClick(View view) {
		// Sorts activity.files in place with SortComparator mode 1, then asks the activity's
		// adapter to redraw the list.
		Collections.sort(this.adapter.activity.files, new SortComparator(1));
		this.adapter.activity.adapter.notifyDataSetChanged();
	}
	
}
