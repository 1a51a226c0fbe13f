/*
 * Orders DeviceInfo objects by platform for the receive device screen, highest ordinal first.
 */
package com.branelia.wallsync.activity;

import com.branelia.wallsync.transfer.DeviceInfo;

import java.util.Comparator;

final class DeviceComparator implements Comparator {
    DeviceComparator(ReceiveDeviceListActivity receivedevicelistactivity) {
        super();
        outer = receivedevicelistactivity;
    }

    /**
     * Devices with a higher platform ordinal sort first; devices on the same platform compare equal.
     */
    public final int compare(Object first, Object second) {
        // Example: ordinals 2 and 1 give -1, so the first device sorts ahead; 1 and 2 give 1;
        // equal ordinals give 0. An argument that is not a DeviceInfo throws ClassCastException at
        // the cast.
        byte result;
        if (((DeviceInfo) first).getPlatform().ordinal() > ((DeviceInfo) second).getPlatform().ordinal())
            result = -1;
        else if (((DeviceInfo) first).getPlatform().ordinal() == ((DeviceInfo) second).getPlatform().ordinal())
            result = 0;
        else
            result = 1;
        return result;
    }

    final ReceiveDeviceListActivity outer;
}
