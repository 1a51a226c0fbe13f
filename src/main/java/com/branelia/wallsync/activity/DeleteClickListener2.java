package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

/**
 * Handles the click event in the delete button.
 * Deleting apk files on the second tab is refused with a message.
 * Otherwise, if the selection is not empty, the selected files are deleted.
 */
final class DeleteClickListener2 implements View.OnClickListener {

    final FileListActivity1 activity;

    DeleteClickListener2(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if(!activity.isSelectionEmpty()) {
            // Category type 2 with listMode 1 is refused with a message. An empty selection
            // does nothing at all.
            if(2 == activity.category.getTotal() && activity.listMode == 1) {
                activity.showToastRes(R.string.local_apk_cant_del);
            } else {
                FileListActivity1.showDeleteConfirmDialog(activity);
            }
        }
    }
}
