package com.branelia.wallsync.activity;

import android.view.View;

/**
 * Uses optArea visibility as the edit-mode flag. While editing, the list area is hidden and
 * showHeader is off; leaving edit mode restores both.
 */
final class ToggleBarClickListener implements View.OnClickListener {

    ToggleBarClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    final FileListActivity activity;

    @Override
    public final void onClick(View v) {
        if (activity.optArea.getVisibility() == View.GONE) {
            FileListActivity.enterEditMode(activity);
            activity.listArea.setVisibility(View.GONE);
            activity.showHeader = false;
        } else {
            activity.listArea.setVisibility(View.VISIBLE);
            activity.showHeader = true;
            activity.exitEditMode();
        }
        // Both branches redraw the rows.
        activity.adapter.notifyDataSetChanged();
    }
}
