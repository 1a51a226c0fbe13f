/*
 * Dialog click listener whose onClick does nothing for any button value; it only keeps the
 * FileListActivity passed in.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {

    final FileListActivity activity;

    NoOpDialogClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
