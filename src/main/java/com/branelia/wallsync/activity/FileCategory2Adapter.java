/*
 * Binds a list of DownloadProgress entries to category rows for FileCategoryActivity2. Rows are
 * recycled through a FileItemHolder kept in each view's tag, and every bound row gets a click
 * listener carrying its own entry.
 */
package com.branelia.wallsync.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.DownloadProgress;

import java.util.ArrayList;
import java.util.List;

public final class FileCategory2Adapter extends BaseAdapter {
	/**
	 * Replaced wholesale by setCategories; if it is set to null, getCount reports 0 and no row is
	 * built.
	 */
	private List categories;
	final FileCategoryActivity2 activity;

	protected FileCategory2Adapter(FileCategoryActivity2 activityArg) {
		super();
		categories = new ArrayList();
		activity = activityArg;
	}

	public final void setCategories(List list) {
		categories = list;
	}

	public final int getCount() {
		return categories == null ? 0 : categories.size();
	}

	/**
	 * Returns the position itself rather than the entry, so callers that need the DownloadProgress
	 * must index the list.
	 */
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View view, ViewGroup viewgroup) {
		FileItemHolder fileHolder;
		// A recycled view already holds its holder in its tag, so inflation and the three lookups
		// happen only for new rows.
		if (view == null) {
			fileHolder = new FileItemHolder(activity);
			view = LayoutInflater.from(activity).inflate(R.layout.categoryitem,
					null);
			fileHolder.nameView = (TextView) view
					.findViewById(R.id.categoryName);
			fileHolder.sizeView = (TextView) view.findViewById(R.id.fileSize);
			fileHolder.iconView = (ImageView) view
					.findViewById(R.id.categoryIcon);
			view.setTag(fileHolder);
		} else {
			fileHolder = (FileItemHolder) view.getTag();
		}
		DownloadProgress fileCategory = (DownloadProgress) categories
				.get(position);
		fileHolder.nameView.setText(fileCategory.getFileName());
		// The entry's percent is shown as text in the size field, and getDownloaded is used as a
		// drawable resource id for the icon background.
		fileHolder.sizeView.setText(String.valueOf(fileCategory.getPercent()));
		fileHolder.iconView
				.setBackgroundResource(fileCategory.getDownloaded());
		// A fresh listener is set on every bind, so a recycled row opens the entry it shows now
		// and not the one it showed before.
		view.setOnClickListener(new OpenFileListClickListener(this, fileCategory));
		return view;
	}
}
