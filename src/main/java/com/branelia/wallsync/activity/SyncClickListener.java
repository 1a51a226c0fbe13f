/*
 * Passes the click to FileListActivity1.applyShareToSelection for the activity given at
 * construction, whichever view was clicked.
 */
package com.branelia.wallsync.activity;

import android.view.View;

/**
 * Listener for the sync button.
 */
final class SyncClickListener implements View.OnClickListener {

    final FileListActivity1 activity;

    SyncClickListener(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        FileListActivity1.applyShareToSelection(activity);
    }
}
