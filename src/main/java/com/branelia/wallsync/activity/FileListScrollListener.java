/*
 * Handles scroll-state changes for FileListActivity1. When the activity's stored scrollState
 * equals SCROLL_STATE_IDLE, it resizes the list to computeListHeight, refreshes the adapter and
 * calls setTouchScrolling on the activity.
 */
package com.branelia.wallsync.activity;

import android.widget.AbsListView;
import android.widget.LinearLayout;

final class FileListScrollListener implements AbsListView.OnScrollListener {

    final FileListActivity1 activity;

    FileListScrollListener(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // SCROLL_STATE_IDLE is the interface constant 0, compared here with the activity's field.
        if (this.activity.scrollState == SCROLL_STATE_IDLE) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.activity.fileList.getLayoutParams();
            params.height = this.activity.computeListHeight();
            this.activity.fileList.setLayoutParams(params);
            this.activity.adapter.notifyDataSetChanged();
            FileListActivity1.setTouchScrolling(this.activity);
        }

    }
}
