package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.net.SortComparator;

import java.util.Collections;

/**
 * Class SortByNameListener listens to the event when sort by name button is clicked. 
 */

final class SortByNameListener implements View.OnClickListener {
    final FileListAdapter adapter;
    
    SortByNameListener(FileListAdapter adapter){
        this.adapter=adapter;
    }
	
    @Override
	public final void onClick(View view) {
	    // Sorts activity.files in place with SortComparator mode 0, then asks the activity's
	    // adapter to redraw the list.
	    Collections.sort(this.adapter.activity.files, new SortComparator(0));
	    this.adapter.activity.adapter.notifyDataSetChanged();
		
	}
	
}
