package com.branelia.wallsync.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branelia.wallsync.transfer.DownloadMessage;

final class ProgressHandler extends Handler {
    ProgressController controller;

    public ProgressHandler(ProgressController progressController) {
        this.controller = progressController;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        final DownloadMessage downloadMessage = (DownloadMessage) message.obj;
        final Bundle bundle = message.getData();
        final String content = bundle.getString("msg");
        switch (downloadMessage) {
        case MESSAGE_DOWNLOAD_PROGRESS:
        case MESSAGE_DOWNLOAD_ERROR:
        case MESSAGE_DOWNLOAD_NET_ERROR:
            controller.update(downloadMessage, message.arg1 * 100
                    / message.arg2, content);
            break;
        case MESSAGE_DOWNLOAD_STARTING:
            this.controller.show();
            // falls through to update the message
        case MESSAGE_DOWNLOAD_COMPLETE:
            controller.update(downloadMessage, content);
            break;
        }
    }
    
}
