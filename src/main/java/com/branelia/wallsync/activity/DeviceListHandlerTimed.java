/*
 * Acts as the discovery timeout for the device list screen. A what=1 message, which
 * RefreshRunnable sends 3000 ms after a discovery broadcast, empties the shared device list,
 * rebuilds the pages and shows the empty view; other codes are ignored.
 */
package com.branelia.wallsync.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DeviceListHandlerTimed extends Handler{
    private DeviceListHandlerTimed(DeviceListActivity devicelistactivity) {
        super();
        outer = devicelistactivity;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
            default:
                break;

            case 1:
                outer.devices.clear();
                outer.buildDevicePages();
                outer.noDeviceView.setVisibility(View.VISIBLE);
                break;
        }
    }

    DeviceListHandlerTimed(DeviceListActivity devicelistactivity, byte marker) {
        this(devicelistactivity);
    }

    final DeviceListActivity outer;
}
