package com.branelia.wallsync.activity;

import android.content.DialogInterface;

/**
 * Dialog button listener in FileListActivity1 that does nothing.
 */
final class EmptyDialogListener implements DialogInterface.OnClickListener {

    final FileListActivity1 activity;

    EmptyDialogListener(FileListActivity1 activity) {
        this.activity = activity;
    }

    /**
     * Left empty on purpose. The button press still closes the dialog through AlertDialog's
     * default handling.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // no action defined
    }
}
