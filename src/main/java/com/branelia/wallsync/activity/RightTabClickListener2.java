package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

/**
 * Listener for right tab button (Received tab).
 * Shows received files list and updates UI accordingly.
 */
final class RightTabClickListener2 implements View.OnClickListener {

    final FileListActivity1 activity;

    RightTabClickListener2(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        // Only handle if currently not on received tab
        if (activity.listMode == 0) {

            activity.localFileButton.setBackgroundResource(R.drawable.btn_left_one);
            activity.receivedButton.setBackgroundResource(R.drawable.btn_right_pressed);

            // The flag is set before loading, so a repeated click does not load again.
            activity.listMode = 1;

            // Reset scroll position to top
            activity.fileList.setSelection(0);

            // Load received files
            FileListActivity1.loadFileList(activity);
        }
    }
}
