/*
 * Opens GuideActivity from FileCategoryActivity2 when the bound view is clicked, with no extras.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

final class FileCategory2GuideListener implements View.OnClickListener {
	final FileCategoryActivity2 activity;

	FileCategory2GuideListener(FileCategoryActivity2 activityArg) {
		activity = activityArg;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(activity, GuideActivity.class);
		activity.startActivity(intent);
	}
}
