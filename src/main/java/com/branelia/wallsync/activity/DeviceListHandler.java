/*
 * Handles the empty-list message for the receive device screen. The no-argument Handler
 * constructor binds to the looper of the creating thread, so messages run there and it must be
 * built on a thread that has one.
 */
package com.branelia.wallsync.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DeviceListHandler extends Handler {
    private DeviceListHandler(ReceiveDeviceListActivity receivedevicelistactivity) {
        super();
        outer = receivedevicelistactivity;
    }

    /**
     * Code 1 empties the device list and shows the empty view. Other codes are ignored.
     */
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                outer.devices.clear();
                outer.noDeviceView.setVisibility(View.VISIBLE);
                break;
        }
    }

    DeviceListHandler(ReceiveDeviceListActivity receivedevicelistactivity, byte marker) {
        this(receivedevicelistactivity);
    }

    final ReceiveDeviceListActivity outer;
}
