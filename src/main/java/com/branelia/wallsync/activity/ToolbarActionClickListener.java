package com.branelia.wallsync.activity;

import android.view.View;

/**
 * Shares or unshares the selection through the activity's applyShare.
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
