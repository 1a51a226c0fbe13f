/*
 * Holds the name view and checkbox of one row on the receive screen. DeviceListAdapter fills it in
 * and stores it as the row's tag.
 */
package com.branelia.wallsync.activity;

import android.widget.CheckBox;
import android.widget.TextView;

final class DeviceViewHolder {
    private DeviceViewHolder(ReceiveDeviceListActivity receivedevicelistactivity) {
        super();
        outer = receivedevicelistactivity;
    }

    DeviceViewHolder(ReceiveDeviceListActivity receivedevicelistactivity, byte marker) {
        this(receivedevicelistactivity);
    }

    TextView nameView;
    CheckBox checkBox;
    final ReceiveDeviceListActivity outer;
}
