/*
 * Passes the activity's TabHost to the static highlightTabs helper on each tab change; the new
 * tab's tag is ignored.
 */
package com.branelia.wallsync.activity;

import android.widget.TabHost;

final class TabChangeListener implements android.widget.TabHost.OnTabChangeListener {
    TabChangeListener(WSTabActivity wstabactivity) {
        super();
        outer = wstabactivity;
    }

    public final void onTabChanged(String s) {
        WSTabActivity.highlightTabs(outer.tabHost);
    }

    final WSTabActivity outer;
}
