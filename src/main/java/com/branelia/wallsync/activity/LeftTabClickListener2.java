package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

final class LeftTabClickListener2 implements View.OnClickListener {

    final FileListActivity1 activity;

    LeftTabClickListener2(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Acts only when listMode is 1 and switches it back to 0. It scrolls to position 1,
        // unlike the right tab, which uses 0.
        if(activity.listMode == 1) {
            activity.localFileButton.setBackgroundResource(R.drawable.btn_left_pressed);
            activity.receivedButton.setBackgroundResource(R.drawable.btn_right_normal);
            activity.listMode = 0;
            activity.fileList.setSelection(1);
            activity.loadFiles();
        }

    }
}
