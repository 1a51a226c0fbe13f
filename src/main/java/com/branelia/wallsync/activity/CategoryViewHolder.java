/*
 * Keeps the three views of one inflated category row so FileCategoryAdapter can reuse them through
 * the row's tag instead of looking them up again.
 */
package com.branelia.wallsync.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class CategoryViewHolder {
	ImageView iconView;
	TextView sizeView;
	final FileCategoryActivity activity;
	TextView nameView;

	private CategoryViewHolder(FileCategoryActivity activityArg) {
		activity = activityArg;
	}

	CategoryViewHolder(FileCategoryActivity activityArg, byte unused) {
		this(activityArg);
	}
}
