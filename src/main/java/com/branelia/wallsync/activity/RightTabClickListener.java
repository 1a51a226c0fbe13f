package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

/**
 * Switches to listMode 1, moves the selection to row 0 and reloads through the activity's
 * reloadFiles. Clicks while already on listMode 1 are ignored.
 */
final class RightTabClickListener implements View.OnClickListener {

    final FileListActivity activity;

    RightTabClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.listMode == 0) {
            activity.localFileButton.setBackgroundResource(R.drawable.btn_left_one);
            activity.receivedButton.setBackgroundResource(R.drawable.btn_right_pressed);
            activity.listMode = 1;
            activity.fileListView.setSelection(0);
            FileListActivity.reloadFiles(activity);
        }
    }
}
