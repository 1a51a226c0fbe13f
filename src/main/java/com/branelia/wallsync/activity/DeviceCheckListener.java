/*
 * Keeps the receive screen's selected-device collection in step with one row's checkbox: checking
 * adds that row's device, and unchecking removes it.
 */
package com.branelia.wallsync.activity;

import android.widget.CompoundButton;

import com.branelia.wallsync.transfer.DeviceInfo;

final class DeviceCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    DeviceCheckListener(DeviceListAdapter devicelistadapter, DeviceInfo deviceinfo) {
        super();
        outer = devicelistadapter;
        device = deviceinfo;
    }

    /**
     * Reaches the collection through the adapter's activity, so every row of one adapter edits the
     * same collection.
     */
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        if (isChecked)
            outer.outer.selectedDevices.add(device);
        else
            outer.outer.selectedDevices.remove(device);
    }

    final DeviceListAdapter outer;
    private final DeviceInfo device;
}
