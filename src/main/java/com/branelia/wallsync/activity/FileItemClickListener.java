/*
 * Acts on clicks of a file row's option button, choosing by the screen's source ("local_file" or
 * "remote_file") and the file's integer state. On the local side, state 0 opens the file, 2 starts
 * or resumes a send and moves to 3, 3 and 1 show a toast, and -2 trims the error suffix and opens
 * the error dialog. On the remote side, -1 starts a download from the device's address and saves
 * state 1, 0 opens, and 1 cancels back to -1. All paths share the owning activity's adapter and
 * selection.
 */
package com.branelia.wallsync.activity;

import android.util.Log;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.FileSendTask;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.view.MyViewItem;
import com.branelia.wallsync.files.Md5RecordStore;

import java.util.Objects;

final class FileItemClickListener implements android.view.View.OnClickListener {
    public FileItemClickListener(FileListAdapter3 adapter, MyViewItem viewItem) {
        super();
        owner = adapter;
        item = viewItem;
    }

    /**
     * Replaces the record this listener acts on; onClick dereferences it unguarded, so it must be
     * set before the first click.
     */
    public final void setFile(FileRecord record) {
        file = record;
    }

    public final void onClick(View view) {
        // Only the btnOpt id is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.btnOpt:
                if ("local_file".equals(owner.activity.source)) {
                    if (file.getState() == 0) {
                        AppUtils.openFileItem(file);
                        ApiClient.getInstance().sendStats(EventType.OPEN_FILE, file);
                        com.umeng.Analytics.logEvent(owner.activity, EventType.OPEN_FILE.getLabel());
                        return;
                    }
                    if (file.getState() == 2) {
                        // State 3 is set before the task is submitted, so a second click falls
                        // into the state 3 branch and shows a toast instead of starting another
                        // task.
                        file.setState(3);
                        // Expects at least one entry, because cacheEntry[0] is read on both paths.
                        String[] cacheEntry = Md5RecordStore.readCacheEntry(file.getFileName());
                        // Logs the entry's field count only when AppUtils.isEnabled is set.
                        if (AppUtils.isEnabled)
                            Log.i("bobo", (new StringBuilder(String.valueOf(cacheEntry.length))).append(
                                    "+++++++++++++++++++").toString());
                        FileSendTask task;
                        long resumeLength;
                        // Resumes when the entry has at least three fields and the second-last
                        // parses to a nonzero number. Example: {"x","500","200"} has length 3 and
                        // [1] is 500, so it resumes with length 200 taken from the last field. A
                        // non-numeric field throws NumberFormatException.
                        if (cacheEntry.length >= 3 && Long.parseLong(cacheEntry[cacheEntry.length - 2]) != 0L) {
                            resumeLength = Long.parseLong(Md5RecordStore.readCacheEntry(file.getFileName())[Md5RecordStore
                                    .readCacheEntry(file.getFileName()).length - 1]);
                            // cacheEntry[0] fills the argument slot that the remote path fills
                            // with an http address. This path passes the file's id, while the
                            // fresh path passes 0; requireNonNull throws if the network manager
                            // has no receiver.
                            task = new FileSendTask(Objects.requireNonNull(NetworkManager
                                    .getInstance().getReceiver()), file.getFileName(), file.getFileName(),
                                    null, cacheEntry[0], file,
                                    file.getId(), false);
                            task.setResultLength(resumeLength);
                        } else {
                            // Otherwise the cache file is removed and, when storage is mounted,
                            // restarted with only the first field plus "=", e.g. "x=", and the
                            // send starts from length 0.
                            Md5RecordStore.deleteCacheFile(file.getFileName());
                            if (AppUtils.isExternalStorageMounted()) {
                                Md5RecordStore.appendToCache(
                                        (new StringBuilder(String.valueOf(cacheEntry[0]))).append("=").toString(),
                                        file.getFileName());
                            }
                            task = new FileSendTask(Objects.requireNonNull(NetworkManager
                                    .getInstance().getReceiver()), file.getFileName(), file.getFileName(),
                                    null, cacheEntry[0], file, 0,
                                    false);
                            task.setResultLength(0L);
                        }
                        // Both local paths allow resume; the remote download below sets it to
                        // false.
                        task.setAllowResume(true);
                        AppUtils.executorService.submit(task);
                        AppConfig.entryMap.put(file.getFileName(), file);
                        // Redraws so the row shows its new state 3.
                        owner.activity.fileAdapter.notifyDataSetChanged();
                    } else if (file.getState() == 3) {
                        owner.activity.showToast("\u6587\u4EF6\u6B63\u5728\u4E0B\u8F7D");
                    } else if (file.getState() == 1) {
                        owner.activity.showToast("\u6587\u4EF6\u6B63\u5728\u4E0B\u8F7D");
                    } else if (file.getState() == -2) {
                        // Cuts the name from the last "(" to the end, so "a(1).apk(错误文件)"
                        // becomes "a(1).apk". The name must contain "(", because lastIndexOf
                        // returns -1 otherwise and delete throws.
                        StringBuffer stringbuffer = new StringBuffer(file.getFileName());
                        stringbuffer.delete(stringbuffer.lastIndexOf("("), stringbuffer.length());
                        file.setFileName(stringbuffer.toString());
                        // The record is added to the selection with its trimmed name before the
                        // error dialog opens.
                        owner.activity.selectedFiles.add(file);
                        owner.activity.showErrorFileDialog();
                        owner.activity.fileAdapter.notifyDataSetChanged();
                    }
                } else if ("remote_file".equals(owner.activity.source)) {
                    if (file.getState() == -1) {
                        com.umeng.Analytics.logEvent(owner.activity, EventType.GET_FILE.getLabel());
                        FileSendTask task = new FileSendTask(Objects.requireNonNull(NetworkManager
                                .getInstance().getReceiver()), file.getFileName(), file.getFileName(), null,
                                (new StringBuilder("http://")).append(owner.activity.device.getIp()).append(":")
                                        .append(owner.activity.device.getPort()).toString(), file, 0, false);
                        task.setAllowResume(false);
                        AppUtils.executorService.submit(task);
                        file.setState(1);
                        DaoFactory.getInstance();
                        DaoFactory.getFileTransferDao().saveOrUpdate(file);
                        return;
                    }
                    // The remote open path matches the local one: it opens the file, then sends
                    // the stats event and the analytics event.
                    if (file.getState() == 0) {
                        AppUtils.openFileItem(file);
                        ApiClient.getInstance().sendStats(EventType.OPEN_FILE, file);
                        com.umeng.Analytics.logEvent(owner.activity, EventType.OPEN_FILE.getLabel());
                        return;
                    }
                    // State 1 cancels the request by file name and resets to -1, so the next click
                    // starts a new download.
                    if (file.getState() == 1) {
                        NetworkManager.getInstance().cancelRequest(file.getFileName());
                        file.setState(-1);
                        owner.activity.fileAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                break;
        }
    }

    final FileListAdapter3 owner;
    private MyViewItem item;
    private FileRecord file;
}
