/*
 * Handles the option button of a FileListAdapter2 row for the record given through setFile. In
 * remote mode the record's state picks the action: start or queue a download, cancel a running or
 * waiting one and start the next waiting file, open a finished file, or delete. In local mode
 * state 0 opens the file and state 2 submits a send task. AppConfig's pendingList, finishedList
 * and entryMap, shared with the adapter and receiver, serve as the download queue, and every
 * remote branch except open refreshes the adapter.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.net2.FileSendTask;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.view.MyViewItem;

import java.util.Objects;

final class ItemClickListener implements View.OnClickListener {

    final FileListAdapter2 adapter;
    /**
     * Null until setFile runs, and the adapter calls setFile only for local and remote sources.
     */
    private FileRecord file;
    private MyViewItem itemView;

    public ItemClickListener(FileListAdapter2 adapter, MyViewItem itemView) {
        this.adapter = adapter;
        this.itemView = itemView;
    }

    public final void setFile(FileRecord file) {
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        // Only the btnOpt id is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.btnOpt:
                if (!"local_file".equals(this.adapter.activity.source)) {
                    if ("remote_file".equals(this.adapter.activity.source)) {

                        // For state -1 with storage mounted, the download starts at once when
                        // pendingList is null or has at most one entry; otherwise the file joins
                        // finishedList in state 4 and waits, so a pendingList of size 2 queues it.
                        // Without storage the state stays -1 and a finish broadcast with result 3
                        // goes out.
                        if (this.file.getState() == -1) {
                            if (AppUtils.isExternalStorageMounted()) {
                                if (AppConfig.pendingList == null
                                        || AppConfig.pendingList.size() <= 1) {
                                    this.adapter.activity.downloadFile(this.file);
                                    this.file.setState(1);
                                } else {
                                    this.adapter.activity.showToast("等待下载");
                                    AppConfig.finishedList.add(this.file);
                                    this.file.setState(4);
                                }
                            } else {
                                this.file.setState(-1);
                                Intent intent = new Intent(
                                        "com.branelia.download.finish");
                                intent.putExtra("fileName", this.file.getFileName());
                                intent.putExtra("result", 3);
                                AppUtils.context.sendBroadcast(intent);
                                NetworkManager.getInstance().cancelRequest(
                                        this.file.getFileName());
                            }

                            // The file enters entryMap in every -1 case, the unmounted one
                            // included; FileListReceiver's finish handling removes it by name.
                            AppConfig.entryMap.put(this.file.getFileName(), this.file);
                            this.adapter.activity.adapter.notifyDataSetChanged();
                        } else if (this.file.getState() == 3) {
                            // State 3 cancels. If the file was in pendingList, that list is
                            // cleared and the head of finishedList is started and removed, so the
                            // queue moves forward by one.
                            this.file.setState(-1);
                            NetworkManager.getInstance().cancelRequest(this.file.getFileName());
                            AppConfig.entryMap.remove(this.file.getFileName());
                            if (AppConfig.pendingList != null
                                    && AppConfig.pendingList.contains(this.file)) {
                                AppConfig.pendingList.clear();
                                if (AppConfig.finishedList != null
                                        && AppConfig.finishedList.size() > 0) {
                                    FileRecord next = (FileRecord) AppConfig.finishedList
                                            .get(0);
                                    this.adapter.activity.downloadFile(next);
                                    AppConfig.finishedList.remove(0);
                                }
                            }

                            // Removing the file from finishedList as well covers a record that was
                            // both waiting and pending.
                            if (AppConfig.finishedList != null
                                    && AppConfig.finishedList
                                    .contains(this.file)) {
                                AppConfig.finishedList.remove(this.file);
                            }

                            this.adapter.activity.adapter.notifyDataSetChanged();
                        } else if (this.file.getState() == 0) {
                            // State 0 opens the file; stats are sent only when a path exists, and
                            // the activity's pending position is reset.
                            AppUtils.openFileItem(this.file);//打开文件
                            if (this.file.getFilePath() != null) {
                                ApiClient.getInstance().sendStats(EventType.OPEN_FILE, this.file);
                            }

                            FileListActivity1.resetPendingPosition(this.adapter.activity);

                            com.umeng.Analytics.logEvent(this.adapter.activity, EventType.OPEN_FILE
                                    .getLabel());
                        } else if (this.file.getState() == 1) {
                            // Cancels like state 3 with the same queue advance, but here the
                            // entry-map key is removed after the queue work instead of before it.
                            this.file.setState(-1);
                            NetworkManager.getInstance().cancelRequest(this.file.getFileName());

                            if (AppConfig.pendingList != null
                                    && AppConfig.pendingList.contains(this.file)) {
                                AppConfig.pendingList.clear();

                                if (AppConfig.finishedList != null
                                        && AppConfig.finishedList.size() > 0) {
                                    FileRecord next = (FileRecord) AppConfig.finishedList.get(0);
                                    this.adapter.activity.downloadFile(next);
                                    AppConfig.finishedList.remove(0);
                                }
                            }

                            if (AppConfig.finishedList != null
                                    && AppConfig.finishedList.contains(this.file)) {
                                AppConfig.finishedList.remove(this.file);
                            }
                            AppConfig.entryMap.remove(this.file.getFileName());
                            this.adapter.activity.adapter.notifyDataSetChanged();
                        } else if (this.file.getState() == -2) {
                            // State -2 hands deletion by name to the activity, then redraws.
                            this.adapter.activity.deleteFile(this.file
                                    .getFileName());
                            this.adapter.activity.adapter.notifyDataSetChanged();
                        } else if (this.file.getState() == 4) {
                            // State 4 resets the file to -1 and drops it from finishedList and
                            // entryMap; unlike states 1 and 3, no cancelRequest is made.
                            this.file.setState(-1);
                            if (AppConfig.finishedList != null
                                    && AppConfig.finishedList
                                    .contains(this.file)) {
                                AppConfig.finishedList.remove(this.file);
                            }
                            AppConfig.entryMap.remove(this.file.getFileName());
                            this.adapter.activity.adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // Local mode does nothing for state -1. State 0 opens the file and always
                    // sends stats; state 2 switches to 1, redraws, then submits a FileSendTask
                    // with getReceiveSize as its result length, and requireNonNull throws if
                    // NetworkManager has no receiver.
                    if (this.file.getState() != -1) {
                        if (this.file.getState() == 0) {
                            AppUtils.openFileItem(this.file);
                            ApiClient.getInstance().sendStats(EventType.OPEN_FILE, this.file);
                            com.umeng.Analytics.logEvent(this.adapter.activity, EventType.OPEN_FILE.getLabel());
                        } else if (this.file.getState() == 2) {
                            this.file.setState(1);
                            this.adapter.activity.adapter.notifyDataSetChanged();
                            FileSendTask task = new FileSendTask(
                                    Objects.requireNonNull(NetworkManager.getInstance().getReceiver()), "0",
                                    this.file.getFileName(), null, this.file.getFileUrl(), this.file,
                                    this.file.getId(), false);
                            task.setResultLength(this.file.getReceiveSize());
                            task.cancel();
                            AppUtils.executorService.submit(task);
                        }
                    }

            }
                break;
        }
    }
}
