/*
 * Refreshes the receive screen's device list when a "device_refresh" broadcast arrives; any other
 * action is ignored.
 */
package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeviceRefreshReceiver extends BroadcastReceiver {
    private DeviceRefreshReceiver(ReceiveDeviceListActivity receivedevicelistactivity) {
        super();
        outer = receivedevicelistactivity;
    }

    public final void onReceive(Context context, Intent intent) {
        if ("device_refresh".equals(intent.getAction())) {
            // refreshDevices runs first, so the list is current before the adapter is pointed at
            // it and told to redraw.
            outer.refreshDevices();
            outer.deviceAdapter.setDevices(outer.devices);
            outer.deviceAdapter.notifyDataSetChanged();
        }
    }

    DeviceRefreshReceiver(ReceiveDeviceListActivity receivedevicelistactivity, byte marker) {
        this(receivedevicelistactivity);
    }

    final ReceiveDeviceListActivity outer;
}
