package com.branelia.wallsync.activity;

import android.content.DialogInterface;

import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.transfer.FileRecord;

/**
 * Dialog button listener that passes the given file record
 * to the file transfer DAO for deletion.
 */
final class DeleteTaskListener implements DialogInterface.OnClickListener {

    final FileListActivity1 activity;
    private final FileRecord task;

    DeleteTaskListener(FileListActivity1 activity, FileRecord task) {
        this.activity = activity;
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the stored record is deleted through the DAO. The list is not refreshed here.
        DaoFactory.getInstance();
        DaoFactory.getFileTransferDao().delete(this.task);
    }
}
