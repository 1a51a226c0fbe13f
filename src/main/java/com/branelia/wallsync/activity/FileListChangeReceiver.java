/*
 * Handles two broadcasts for a FileListActivity. On a file-list change it replaces the activity's
 * files with NetworkManager's current list. It then queries transfer records for the activity's
 * category and marks files whose names match with state 0 and a path, before refreshing the
 * adapter. On download progress it passes id, progress and path to updateProgress unless the
 * source is local_file.
 */
package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.List;

final class FileListChangeReceiver extends BroadcastReceiver {

    FileListChangeReceiver(FileListActivity activity) {
        this.activity = activity;
    }

    final FileListActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.branelia.filelist.changed".equals(intent.getAction())) {
            activity.files.clear();
            activity.files.addAll(NetworkManager.getInstance().getFileList());
            // The filter comes from the category total, so a total of 3 queries "file_type=3".
            List<FileRecord> downloads = DaoFactory.getInstance().getFileTransferDao().query("file_type=" + activity.fileCategory.getTotal());
            //标识已下载状态
            if (downloads != null) {
                // Each download is compared with every file by name alone, so one download can
                // mark several files that share a name.
                for (FileRecord download : downloads) {
                    for (FileRecord fileRecord : (List<FileRecord>) activity.files) {
                        if (download.getFileName().equals(fileRecord.getFileName())) {
                            fileRecord.setState(0);
                            fileRecord.setFilePath(download.getFilePath());
                        }
                        fileRecord.setFilePath(AppUtils.getSavePath(fileRecord.getFileName()));
                    }
                }
            }

            activity.adapter.setItems(activity.files);
            activity.adapter.notifyDataSetChanged();
        } else if ("com.branelia.download.progress".equals(intent.getAction())) {
            String id = intent.getStringExtra("id");
            // A missing progress extra reads as 0.
            int progress = intent.getIntExtra("progress", 0);
            String filePath = intent.getStringExtra("filePath");
            if (!"local_file".equals(activity.source)) {
                activity.updateProgress(id, progress, filePath);
            }
        }
    }
}
