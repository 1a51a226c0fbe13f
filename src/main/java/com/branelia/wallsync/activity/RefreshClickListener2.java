/*
 * Animates the clicked refresh view and runs a RefreshRunnable 2000 ms later. With its 3000 ms
 * timeout, the list is wiped about 5 seconds after the click unless devices answer.
 */
package com.branelia.wallsync.activity;

import android.os.Handler;
import android.view.View;

final class RefreshClickListener2 implements android.view.View.OnClickListener {
    RefreshClickListener2(DeviceListActivity devicelistactivity) {
        super();
        outer = devicelistactivity;
    }

    public final void onClick(View view) {
        view.startAnimation(outer.refreshAnimation);
        (new Handler()).postDelayed(new RefreshRunnable(this), 2000L);
    }

    final DeviceListActivity outer;
}
