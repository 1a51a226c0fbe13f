/*
 * Handles a tap on one category row by opening FileListActivity2 with the hosting activity's
 * source and device plus the row's DownloadProgress, under the keys "com.branelia.file.source",
 * "device" and "fileCategory".
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

import com.branelia.wallsync.transfer.DownloadProgress;

final class CategoryClickListener implements View.OnClickListener {
	/**
	 * Set once when FileCategoryAdapter binds a row, so each row opens with its own entry.
	 */
	private final DownloadProgress category;
	final FileCategoryAdapter adapter;

	CategoryClickListener(FileCategoryAdapter adapterArg, DownloadProgress categoryArg) {
		adapter = adapterArg;
		category = categoryArg;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(adapter.activity, FileListActivity2.class);
		intent.putExtra("com.branelia.file.source", adapter.activity.source);
		intent.putExtra("fileCategory", category);
		intent.putExtra("device", adapter.activity.device);
		adapter.activity.startActivity(intent);
	}
}
