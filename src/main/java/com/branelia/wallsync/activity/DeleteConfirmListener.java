/*
 * Deletes every selected FileRecord after the user confirms, whichever button value arrives. Each
 * record leaves the in-memory list, its file-transfer and file-record rows matched by path are
 * deleted, and the file goes from disk. Categories 3 to 5 also clear the media DAO. The screen
 * then leaves edit mode and shows a success toast.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.FileDeleter;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.ArrayList;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final FileListActivity activity;

    DeleteConfirmListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // selectedFiles is cast to ArrayList, so it must hold one. In each where clause, single
        // quotes in the path are doubled; a path a'b becomes file_path='a''b'.
        for (FileRecord fileRecord : (ArrayList<FileRecord>) activity.selectedFiles) {
            activity.files.remove(fileRecord);
            //删除数据库下载记录
            DaoFactory.getInstance().getFileTransferDao().deleteWhere("file_path='" + fileRecord.getFilePath().replace("'", "''") + "'");
            //删除磁盘文件
            FileDeleter.deleteFile(fileRecord.getFilePath());
            //从已下内容中删除
            DaoFactory.getInstance().getFileRecordDao().deleteWhere("file_path='" + fileRecord.getFilePath().replace("'", "''") + "'");
        }

        // Only totals 3, 4 and 5 reach the media DAO, which gets the whole selection in one call;
        // every other total skips it.
        switch (activity.fileCategory.getTotal()) {
            case 3:
            case 4:
            case 5:
                //更新媒体数据库
                DaoFactory.getInstance().getMediaDao().deleteFiles(activity.selectedFiles);
                break;
            default:
                break;
        }
        activity.exitEditMode();
        activity.showToastRes(R.string.delete_success);
    }
}
