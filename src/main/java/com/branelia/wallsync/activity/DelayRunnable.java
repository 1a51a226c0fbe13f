/*
 * Broadcasts a device discovery request through the network manager's sender when run, as
 * AnimClickListener schedules it two seconds after a click.
 */
package com.branelia.wallsync.activity;

import com.branelia.wallsync.net2.NetworkManager;

final class DelayRunnable implements Runnable {
    DelayRunnable(AnimClickListener animclicklistener) {
        super();
        outer = animclicklistener;
    }

    public final void run() {
        NetworkManager.getInstance().getSender().broadcastDiscovery();
    }

    final AnimClickListener outer;
}
