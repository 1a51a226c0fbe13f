/*
 * Broadcasts discovery, then queues message 1 on the device list screen's handler 3000 ms ahead.
 * DeviceRefreshReceiverList removes that message if devices answer first; otherwise the list is
 * cleared.
 */
package com.branelia.wallsync.activity;

import android.os.Message;

import com.branelia.wallsync.net2.NetworkManager;

final class RefreshRunnable implements Runnable {
    RefreshRunnable(RefreshClickListener2 refreshclicklistener2) {
        super();
        outer = refreshclicklistener2;
    }

    public final void run() {
        NetworkManager.getInstance().getSender().broadcastDiscovery();
        Message message = new Message();
        message.what = 1;
        outer.outer.handler.sendMessageDelayed(message, 3000L);
    }

    final RefreshClickListener2 outer;
}
