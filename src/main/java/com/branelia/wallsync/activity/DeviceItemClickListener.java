/*
 * Opens the file browser for one remote device when its entry is clicked, passing the source tag
 * "remote_file" and the DeviceInfo captured at construction as intent extras. The device list
 * screen is not finished, so it stays on the back stack.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

import com.branelia.wallsync.transfer.DeviceInfo;

final class DeviceItemClickListener implements View.OnClickListener {

    public void onClick(View view) {
        Intent intent = new Intent(outer, FileCategoryActivity2.class);
        intent.putExtra("com.branelia.file.source", "remote_file");
        intent.putExtra("device", device);
        outer.startActivity(intent);
    }

    DeviceItemClickListener(DeviceListActivity devicelistactivity, DeviceInfo deviceinfo) {
        super();
        outer = devicelistactivity;
        device = deviceinfo;
    }

    private final DeviceInfo device;
    final DeviceListActivity outer;
}
