package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

/**
 * Deletes the selection, except for category type 2 under listMode 1, where a toast is shown
 * instead.
 */
final class DeleteClickListener implements View.OnClickListener {

    final FileListActivity activity;

    DeleteClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Without a selection the click does nothing.
        if (!activity.hasNoSelection()) {
            //如果分类是apk
            if (2 == activity.fileCategory.getTotal()
                    && activity.listMode == 1) {
                activity.showToastRes(R.string.local_apk_cant_del);
            } else {
                FileListActivity.showDeleteDialog(activity);
            }
        }
    }
}
