/*
 * Opens GuideActivity from FileCategoryActivity when the bound view is clicked, with no extras.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

final class FileCategoryGuideListener implements View.OnClickListener {
	final FileCategoryActivity activity;

	FileCategoryGuideListener(FileCategoryActivity activityArg) {
		activity = activityArg;
	}

	public final void onClick(View view) {
		Intent intent = new Intent(activity, GuideActivity.class);
		activity.startActivity(intent);
	}
}
