/*
 * Dialog button handler tied to a FileListActivity2 whose onClick body is empty, so pressing the
 * button runs no code of its own.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

final class CancelDialogListener2 implements DialogInterface.OnClickListener {

    final FileListActivity2 activity;

    CancelDialogListener2(FileListActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
