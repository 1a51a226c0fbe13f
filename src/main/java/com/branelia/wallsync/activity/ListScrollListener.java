/*
 * Resizes the list on a scroll state change. While activity.pendingState is 0, it sets the list
 * height from computeListHeight, redraws the rows and calls markPending.
 */
package com.branelia.wallsync.activity;

import android.widget.AbsListView;
import android.widget.LinearLayout;

final class ListScrollListener implements AbsListView.OnScrollListener {
	ListScrollListener(FileListActivity2 activity2) {
		activity = activity2;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 不处理滚动过程
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any scroll state change, such as idle, touch or fling, triggers this while pendingState
		// is 0.
		if (activity.pendingState == 0) {
			// The cast requires the list's parent to be a LinearLayout; other layout params throw
			// ClassCastException.
			LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) activity.listView
					.getLayoutParams();
			layoutparams.height = activity.computeListHeight();
			activity.listView.setLayoutParams(layoutparams);
			activity.fileAdapter.notifyDataSetChanged();
			activity.markPending();
		}
	}

	final FileListActivity2 activity;
}
