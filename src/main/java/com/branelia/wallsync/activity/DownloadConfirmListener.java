/*
 * On a dialog button press, builds a FileSendTask that fetches the record from the given url with
 * resume turned off, and submits it to the shared executor so the transfer runs off the UI thread.
 * The dialog and which arguments are not used.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

import com.branelia.wallsync.net2.FileSendTask;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.Objects;

/**
 * Dialog button listener that starts a background FileSendTask
 * downloading the specified file from the given address.
 */
final class DownloadConfirmListener implements DialogInterface.OnClickListener {

    final FileListActivity1 activity;
    private final FileRecord task;
    private final String url;

    DownloadConfirmListener(FileListActivity1 activity, FileRecord task, String url) {
        this.activity = activity;
        this.task = task;
        this.url = url;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // requireNonNull throws on the UI thread, before any task exists, when the network manager
        // has no receiver. The file name fills both name arguments, and 0 with false match the
        // fresh download started in ItemActionListener.
        FileSendTask sender = new FileSendTask(
                Objects.requireNonNull(NetworkManager.getInstance().getReceiver()),
                task.getFileName(),
                task.getFileName(),
                null,
                url,
                task,
                0,
                false
        );

        sender.setAllowResume(false);
        AppUtils.executorService.submit(sender);
    }
}
