/*
 * Handles a click on the device screen's refresh button: it plays the refresh animation, then
 * after 2000 ms runs a DelayRunnable that broadcasts device discovery.
 */
package com.branelia.wallsync.activity;

import android.os.Handler;
import android.view.View;

final class AnimClickListener implements View.OnClickListener {
    AnimClickListener(DeviceListActivity devicelistactivity) {
        super();
        outer = devicelistactivity;
    }
    public final void onClick(View view) {
        outer.refreshButton.startAnimation(outer.refreshAnimation);
        new Handler().postDelayed(new DelayRunnable(this), 2000);
    }

    final DeviceListActivity outer;
}
