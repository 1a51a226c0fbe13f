package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

/**
 * Switches to listMode 0 and reloads the list. Clicks while already on listMode 0 do nothing.
 */
final class LeftTabClickListener implements View.OnClickListener {

    final FileListActivity activity;

    LeftTabClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Acts only when listMode is 1; any other value leaves the tab backgrounds, the mode and
        // the list unchanged.
        if (activity.listMode == 1) {
            activity.localFileButton.setBackgroundResource(R.drawable.btn_left_pressed);
            activity.receivedButton.setBackgroundResource(R.drawable.btn_right_normal);
            activity.listMode = 0;
            // Row 1, not row 0, is selected before loadFiles runs, and listMode is already 0 by
            // then.
            activity.fileListView.setSelection(1);
            activity.loadFiles();
        }
    }
}
