/*
 * Carries out a confirmed delete in FileListActivity1. For each selected record it drops the list
 * entry, the transfer rows and record rows matching its path, and the file itself, then clears
 * media rows when the category is 3, 4 or 5. The activity then leaves edit mode and shows a
 * success toast.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.net.FileDeleter;

import java.util.ArrayList;

final class DeleteConfirmListener2 implements DialogInterface.OnClickListener {

    final FileListActivity1 activity;

    DeleteConfirmListener2(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Steps for each file run in a fixed order: list entry, transfer rows, the file on disk,
        // then record rows, each SQL filter using the escaped path.
        for (FileRecord file : (ArrayList<FileRecord>) this.activity.selectedFiles) {
            this.activity.fileItems.remove(file);
            DaoFactory.getInstance().getFileTransferDao().deleteWhere("file_path='" + escape(file.getFilePath()) + "'");
            FileDeleter.deleteFile(file.getFilePath());
            DaoFactory.getInstance().getFileRecordDao().deleteWhere("file_path='" + escape(file.getFilePath()) + "'");
        }
        // Only categories 3, 4 and 5 also pass the whole selection to the media DAO; every other
        // category skips that step.
        switch (this.activity.category.getTotal()) {
            case 3:
            case 4:
            case 5:
                {
                    DaoFactory.getInstance().getMediaDao().deleteFiles(this.activity.selectedFiles);
                    break;
                }
            default:
                break;
        }

        this.activity.exitEditMode();
        this.activity.showToastRes(R.string.delete_success);
    }

    // Doubles single quotes so the value stays inside the quoted SQL literal.
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
