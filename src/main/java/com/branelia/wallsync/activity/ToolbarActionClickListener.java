package com.branelia.wallsync.activity;

import android.view.View;

/**
 * Delegates to the activity's toolbar toggle.
 */
final class ToolbarActionClickListener implements View.OnClickListener {

    final FileListActivity activity;

    ToolbarActionClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        FileListActivity.applyShare(activity);
    }
}
