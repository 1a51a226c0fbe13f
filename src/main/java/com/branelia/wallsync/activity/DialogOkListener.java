/*
 * Starts the auto updater when the dialog's confirm button is pressed, using the receiver's
 * activity and the URL captured at construction. The button index is ignored.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

import com.branelia.wallsync.net.AutoUpdater;

final class DialogOkListener implements android.content.DialogInterface.OnClickListener {
    DialogOkListener(AppBroadcastReceiver appbroadcastreceiver, String s) {
        super();
        outer = appbroadcastreceiver;
        url = s;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        AutoUpdater.start(outer.activity, url);
    }

    final AppBroadcastReceiver outer;
    private final String url;
}
