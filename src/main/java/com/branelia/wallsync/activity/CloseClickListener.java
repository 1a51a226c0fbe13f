/*
 * Finishes the FileListActivity1 passed at construction when the view is clicked.
 */
package com.branelia.wallsync.activity;

import android.view.View;

/**
 * Class CloseClickListener finishes the activity when clicked.
 */
final class CloseClickListener implements View.OnClickListener {
	
    final FileListActivity1 activity;
    
	CloseClickListener(FileListActivity1 activity){
        this.activity=activity;
    }
	
	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
	
}
