/*
 * Callback DragListView invokes when a release starts a refresh.
 */
package com.branelia.wallsync.view;

public interface RefreshListener {
	public void onRefresh();
}
