/*
 * Handles the receive screen's buttons: cancel closes the screen, send hands the current selection
 * to sendToSelectedDevices, and any other view id does nothing.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

final class ReceiveClickListener implements android.view.View.OnClickListener {
    private ReceiveClickListener(ReceiveDeviceListActivity receivedevicelistactivity) {
        super();
        outer = receivedevicelistactivity;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            default:
                break;

            case R.id.btnCancel:
                outer.finish();
                break;

            case R.id.btnSend:
                outer.sendToSelectedDevices();
                break;
        }
    }

    /**
     * Package-visible entry point that only delegates to the private constructor.
     */
    ReceiveClickListener(ReceiveDeviceListActivity receivedevicelistactivity, byte marker) {
        this(receivedevicelistactivity);
    }

    final ReceiveDeviceListActivity outer;
}
