/*
 * On click with a non-empty selection, opens ReceiveDeviceListActivity with selectedFiles under
 * "frlist" and waits for a result with request code 100; with no selection nothing happens.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

final class ReceiveDeviceClickListener implements View.OnClickListener {

    final FileListActivity activity;

    ReceiveDeviceClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.hasNoSelection()) {
            Intent intent = new Intent(activity, ReceiveDeviceListActivity.class);
            intent.putExtra("frlist", activity.selectedFiles);
            activity.startActivityForResult(intent, 100); //子窗口请求调用，并带回调结果
        }
    }
}
