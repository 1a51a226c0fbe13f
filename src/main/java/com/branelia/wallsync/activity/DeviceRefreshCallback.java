/*
 * Runs a new RefreshDevicesTask on each pull to refresh. The task waits one second, broadcasts
 * discovery in the background, then clears the selection and resets the list header.
 */
package com.branelia.wallsync.activity;

import com.branelia.wallsync.view.RefreshListener;

final class DeviceRefreshCallback implements RefreshListener {

    DeviceRefreshCallback(ReceiveDeviceListActivity receivedevicelistactivity) {
        super();
        outer = receivedevicelistactivity;
    }

    public final void onRefresh() {
        (new RefreshDevicesTask(this)).execute(new Void[0]);
    }

    final ReceiveDeviceListActivity outer;
}
