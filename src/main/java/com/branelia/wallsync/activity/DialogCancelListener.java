/*
 * Closes the dialog whose button was pressed by cancelling it, which also fires that dialog's
 * cancel listener if one is set. The button index is ignored.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;

final class DialogCancelListener implements android.content.DialogInterface.OnClickListener {
    DialogCancelListener(AppBroadcastReceiver appbroadcastreceiver) {
        super();
        outer = appbroadcastreceiver;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }

    final AppBroadcastReceiver outer;
}
