/*
 * Fills the device list screen when a "device_refresh" broadcast arrives: it cancels the pending
 * timeout, hides the empty view, replaces the list contents with the network manager's devices and
 * rebuilds the pages.
 */
package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.branelia.wallsync.net2.NetworkManager;

final class DeviceRefreshReceiverList extends BroadcastReceiver {
    private DeviceRefreshReceiverList(DeviceListActivity devicelistactivity) {
        super();
        outer = devicelistactivity;
    }

    public final void onReceive(Context context, Intent intent) {
        if ("device_refresh".equals(intent.getAction())) {
            // Drops the pending timeout so it cannot wipe the list just filled.
            outer.handler.removeMessages(1);
            outer.noDeviceView.setVisibility(View.GONE);
            // Clearing and refilling keeps the same list object that the timeout handler also
            // clears, instead of swapping in a new one.
            outer.devices.clear();
            outer.devices.addAll(NetworkManager.getInstance().getDevices());
            outer.buildDevicePages();
        }
    }

    DeviceRefreshReceiverList(DeviceListActivity devicelistactivity, byte marker) {
        this(devicelistactivity);
    }

    final DeviceListActivity outer;
}
