package com.branelia.wallsync.net;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.DownloadMessage;

import java.io.File;

final class InstallRunnable implements Runnable {
    final AutoUpdater owner;
    private final String url;
    private final String fileName;

    InstallRunnable(AutoUpdater owner, String url, String fileName) {
        this.owner = owner;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public final void run() {
        Message msg = Message.obtain();
        msg.obj = DownloadMessage.MESSAGE_DOWNLOAD_STARTING;
        Bundle bundle = new Bundle();
        bundle.putString("msg",
                this.owner.resources.getString(R.string.download_starting));
        msg.setData(bundle);
        this.owner.progressHandler.sendMessage(msg);
        if (AutoUpdater.downloadFile(this.owner, this.url, fileName)) {
            final Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.fromFile(new File(AppConfig.storageDir
                    + fileName)),
                    "application/vnd.android.package-archive");
            this.owner.context.startActivity(intent);
        } else {
            final Message message = new Message();
            message.what = 1;
            this.owner.uiHandler.sendMessage(message);
        }
    }
}
