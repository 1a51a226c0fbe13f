/*
 * Deletes one trusted device, captured when its row was bound, from the device table by id. It
 * reloads the settings screen's trust list only when the delete reports at least one row removed.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.transfer.DeviceInfo;

final class TrustDeleteListener implements View.OnClickListener {
    TrustDeleteListener(TrustListAdapter trustlistadapter, DeviceInfo deviceinfo) {
        super();
        outer = trustlistadapter;
        device = deviceinfo;
    }

    public final void onClick(View view) {
        DaoFactory.getInstance();
        if (DaoFactory.getDeviceDao().delete(device.getDeviceId()) > 0)
            outer.outer.reloadTrustList();
    }

    final TrustListAdapter outer;
    private final DeviceInfo device;
}
