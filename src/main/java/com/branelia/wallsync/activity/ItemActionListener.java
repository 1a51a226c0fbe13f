/*
 * Handles clicks on a file row's option button. The adapter creates one listener per bound row,
 * gives it the row's ViewHolder, and calls setFile before any click can arrive. What happens
 * depends on the activity's source and the record's state. A local file opens at state 0 or
 * restarts at 2. A remote file starts downloading at -1, opens at 0, or cancels at 1. setChecked
 * and isChecked read and write the row's check box for code that holds this listener through the
 * activity's itemList.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.FileSendTask;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.EventType;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.Objects;

/**
 * Class ItemActionListener handles the actions on each file entry row.
 */
final class ItemActionListener implements View.OnClickListener {

    final FileListAdapter adapter;

    /**
     * Holder of the row this listener was created for; its checkBox backs setChecked and
     * isChecked.
     */
    private ViewHolder holder;
    private FileRecord file;
    public ItemActionListener(FileListAdapter adapter, ViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public final void setFile(FileRecord file) {
        this.file = file;
    }

    public final void setChecked(boolean checked) {
        this.holder.checkBox.setChecked(checked);
    }

    public final boolean isChecked() {
        return this.holder.checkBox.isChecked();
    }

    @Override
    public final void onClick(View view) {
        // Only btnOpt acts. Any other id, such as the delete button the adapter also wires to this
        // listener, falls through the switch.
        switch (view.getId()) {
            case R.id.btnOpt:
                // Open option.
                if ("local_file".equals(this.adapter.activity.source)) {
                    final int fileState = this.file.getState();
                    if (fileState == 0) { // open file
                        AppUtils.openFileItem(this.file);
                        ApiClient.getInstance().sendStats(EventType.OPEN_FILE, this.file);
                        com.umeng.Analytics.logEvent(this.adapter.activity, EventType.OPEN_FILE.getLabel());
                    } else if (fileState == 2) { // re-start
                        // State 1 is set and the list redrawn before the task starts, so the row
                        // shows the cancel text at once.
                        this.file.setState(1);
                        this.adapter.activity.adapter.notifyDataSetChanged();
                        // Unlike a fresh download, this passes the record's id and stored url, and
                        // the next line supplies the received size taken from the record.
                        FileSendTask task = new FileSendTask(Objects.requireNonNull(NetworkManager.getInstance().getReceiver()), "0", this.file.getFileName(), null, this.file.getFileUrl(), this.file, this.file.getId(), false);
                        task.setResultLength(this.file.getReceiveSize());
                        task.cancel();
                        AppUtils.executorService.submit(task);
                    }
                } else if ("remote_file".equals(this.adapter.activity.source)) {
                    // Download option.
                    int fileState = this.file.getState();
                    if (fileState == -1) { // remote file
                        com.umeng.Analytics.logEvent(this.adapter.activity, EventType.GET_FILE.getLabel());
                        FileSendTask task = new FileSendTask(Objects.requireNonNull(NetworkManager.getInstance().getReceiver()), this.file.getFileName(), this.file.getFileName(), null, "http://" + this.adapter.activity.device.getIp() + ":" + this.adapter.activity.device.getPort(), this.file, 0, false);
                        task.setAllowResume(false);
                        // The state is set and saved before the task is submitted, so a download
                        // that ends at once is not saved back as running.
                        this.file.setState(1);
                        DaoFactory.getInstance();
                        DaoFactory.getFileTransferDao().saveOrUpdate(this.file);
                        AppUtils.executorService.submit(task);
                    } else if (fileState == 0) {
                        // Opening a downloaded remote file follows the same steps as opening a
                        // local one: open, then send stats, then log the event.
                        AppUtils.openFileItem(this.file);
                        ApiClient.getInstance().sendStats(EventType.OPEN_FILE, this.file);
                        com.umeng.Analytics.logEvent(this.adapter.activity, EventType.OPEN_FILE.getLabel());
                    } else if (fileState == 1) {
                        // The request is cancelled by file name. State -1 then makes the redrawn
                        // row show the green download button again.
                        NetworkManager.getInstance().cancelRequest(this.file.getFileName());
                        this.file.setState(-1);
                        this.adapter.activity.adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
}
