/*
 * Keeps FileListActivity1's fileItems list in step with list and download broadcasts. A
 * list-changed action reloads the items from NetworkManager, copies state and path from stored
 * transfer rows of the current category that match by name, sets each item's save path, and hands
 * the list to the adapter. Download success and finish actions update the state of matching items,
 * progress is forwarded to the activity outside local mode, and an error opens a retry dialog.
 * Actions that return early skip the final notifyDataSetChanged.
 */
package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;

import java.util.Iterator;
import java.util.List;

final class FileListReceiver extends BroadcastReceiver {

    final FileListActivity1 activity;

    private FileListReceiver(FileListActivity1 activity) {
        this.activity = activity;
    }

    FileListReceiver(FileListActivity1 activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String fileName;
        List files;
        if ("com.branelia.filelist.changed".equals(intent.getAction())) {
            this.activity.fileItems.clear();
            this.activity.fileItems.addAll(NetworkManager
                    .getInstance().getFileList());
            // Every stored row is compared with every item by file name, so n rows and m items
            // cost n times m comparisons; an item with no matching row keeps what NetworkManager
            // gave it.
            files = DaoFactory.getInstance().getFileTransferDao()
                    .query("file_type=" + this.activity.category.getTotal());
            if (files != null) {

                for (int i = 0; i < files.size(); i++) {
                    FileRecord record = (FileRecord) files.get(i);
                    for (int j = 0; j < this.activity.fileItems.size(); j++) {
                        FileRecord item = (FileRecord) this.activity.fileItems.get(j);
                        if (record.getFileName().equals(item.getFileName())) {
                            if (AppUtils.isEnabled) {
                                Log.i("filesync", "四这里了。。。。。。。。。。。。。。。。。。。");
                                Log.i("filesync", "四这里了。。。。。。。。。。。。。。。。。。。" + this.activity.category.getTotal());
                            }
                            item.setState(record.getState());
                            item.setFilePath(record.getFilePath());
                        }
                    }
                }
            }
            // Every listed item ends up with its local save path, stored rows or not.
            for (int j = 0; j < this.activity.fileItems.size(); j++) {
                FileRecord item = (FileRecord) this.activity.fileItems.get(j);
                item.setFilePath(AppUtils.getSavePath(item.getFileName()));
            }
            // The adapter receives the same list object that was just refilled; the redraw comes
            // from notifyDataSetChanged at the end.
            this.activity.adapter.setItems(this.activity.fileItems);
        } else {
            if ("com.branelia.download.progress".equals(intent.getAction())) {
                String id = intent.getStringExtra("id");
                // A missing progress extra reads as 0.
                int progress = intent.getIntExtra("progress", 0);
                String filePath = intent.getStringExtra("filePath");
                // Progress is passed on only when the activity is not in local mode, and this
                // branch returns before the final notifyDataSetChanged.
                if (!"local_file".equals(this.activity.source)) {
                    this.activity.updateDownloadProgress(id, progress, filePath);
                }

                return;
            }

            if ("com.branelia.download.success".equals(intent.getAction())) {
                // This action reads the lowercase extra key filename, while the finish action
                // reads fileName.
                fileName = intent.getStringExtra("filename");
                Iterator iterator = this.activity.fileItems.iterator();

                while (iterator.hasNext()) {
                    FileRecord item = (FileRecord) iterator.next();
                    // Every item with that name is set to state 0, not only the first one.
                    if (fileName.equals(item.getFileName())) {
                        item.setState(0);
                    }
                }
            } else {
                if ("com.branelia.download.error".equals(intent.getAction())) {
                    fileName = intent.getStringExtra("filename");
                    files = this.activity.fileItems;

                    for (int i = 0; i < files.size(); i++) {
                        FileRecord item = (FileRecord) files.get(i);
                        if (fileName.equals(item.getFileName())) {
                            // A retry dialog opens for each matching item, and the method then
                            // returns without refreshing the adapter.
                            this.activity.showRetryDialog(item, item.getFileDeciveUrl());
                        }
                    }
                    return;
                } else {
                    if (!"com.branelia.download.finish".equals(intent.getAction())) {
                        return;
                    }

                    // A missing result extra reads as -2 and matches neither branch, so only the
                    // entry-map removal happens. Result 1 shows a failure toast with the name cut
                    // to 10 by ellipsize; result 0 sets matching items to state 0, stamps the
                    // current time and saves them by name. ItemClickListener sends result 3 when
                    // storage is not mounted, which also takes neither branch.
                    int result = intent.getIntExtra("result", -2);
                    fileName = intent.getStringExtra("fileName");
                    files = this.activity.fileItems;
                    // The name leaves entryMap for every finish result, so FileListAdapter2 stops
                    // taking its entry-map path for that row.
                    AppConfig.entryMap.remove(fileName);
                    if (result == 1) {
                        this.activity.showToast(AppUtils.ellipsize(fileName, 10) + "无法建立连接，导致文件传输失败");
                    } else if (result == 0) {
                        for (int i = 0; i < files.size(); i++) {
                            FileRecord item = (FileRecord) files.get(i);
                            if (fileName.equals(item.getFileName())) {
                                item.setState(0);
                                item.setTime(System.currentTimeMillis());
                                DaoFactory.getInstance().getFileTransferDao().updateByName(item);
                            }
                        }
                    }
                }
            }
        }

        // Reached by the list-changed, success and finish actions; progress, error and unknown
        // actions return earlier.
        this.activity.adapter.notifyDataSetChanged();
    }
}
