package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Does not check the intent action. Any broadcast it is registered for reloads the list, but only
 * when source is local_file.
 */
final class LocalFileRefreshReceiver extends BroadcastReceiver {

    LocalFileRefreshReceiver(FileCategoryActivity2 activity) {
        this.activity = activity;
    }

    final FileCategoryActivity2 activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        //刷新本地文件列表
        if ("local_file".equals(activity.source)) {
            activity.reloadCategories();
        }
    }
}
