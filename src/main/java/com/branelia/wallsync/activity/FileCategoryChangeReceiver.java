package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net2.NetworkManager;

/**
 * Refreshes the category view on the category-changed broadcast. What it does depends on the
 * source.
 */
final class FileCategoryChangeReceiver extends BroadcastReceiver {

    FileCategoryChangeReceiver(FileCategoryActivity2 activity) {
        this.activity = activity;
    }

    final FileCategoryActivity2 activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        //刷新文件分类
        if ("com.branelia.filecategory.changed".equals(intent.getAction())) {
            // Local source: the categories are reloaded from local data.
            if ("local_file".equals(activity.source)) {
                activity.reloadCategories();
            } else if ("remote_file".equals(activity.source)) {
                // Remote source: pending message 1 is dropped and the no-file placeholder hidden.
                // The adapter is then filled with the categories NetworkManager knows now. Any other
                // source is ignored.
                activity.handler.removeMessages(1);
                activity.placeholderView = activity.findViewById(R.id.area_no_file);
                activity.placeholderView.setVisibility(View.GONE);
                activity.gridView.setVisibility(View.VISIBLE);
                activity.adapter.setCategories(NetworkManager.getInstance().getCategories());
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
