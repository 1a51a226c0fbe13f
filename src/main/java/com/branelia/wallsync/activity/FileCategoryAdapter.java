/*
 * Binds a list of DownloadProgress entries to category rows for FileCategoryActivity. Each row's
 * views are cached in a CategoryViewHolder stored as the row's tag, and a CategoryClickListener is
 * attached carrying that row's entry.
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

public final class FileCategoryAdapter extends BaseAdapter {
	/**
	 * Swapped out by setCategories, which FileCategoryChangeReceiver2 uses for remote sources; a
	 * null list makes getCount return 0.
	 */
	private List categories;
	final FileCategoryActivity activity;

	protected FileCategoryAdapter(FileCategoryActivity activityArg) {
		super();
		categories = new ArrayList();
		activity = activityArg;
	}

	public final void setCategories(List list) {
		categories = list;
	}

	public final int getCount() {
		return categories != null ? categories.size() : 0;
	}

	/**
	 * Gives back the position, not the entry; getView reads the entry straight from the list
	 * instead.
	 */
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		CategoryViewHolder holder;
		// Only a new row is inflated and has its views looked up; a reused row gets its holder
		// back from the tag.
		if (view == null) {
			holder = new CategoryViewHolder(activity, (byte) 0);
			view = LayoutInflater.from(activity).inflate(R.layout.categoryitem, null);
			holder.nameView = (TextView) view.findViewById(R.id.categoryName);
			holder.sizeView = (TextView) view.findViewById(R.id.fileSize);
			holder.iconView = (ImageView) view.findViewById(R.id.categoryIcon);
			view.setTag(holder);
		} else {
			holder = (CategoryViewHolder) view.getTag();
		}
		DownloadProgress fileCategory = (DownloadProgress) categories.get(position);
		holder.nameView.setText(fileCategory.getFileName());
		// The percent goes into the size field as text, and getDownloaded supplies the icon's
		// background resource id.
		holder.sizeView.setText(String.valueOf(fileCategory.getPercent()));
		holder.iconView.setBackgroundResource(fileCategory.getDownloaded());
		// Replaced on every bind so that a reused row never opens a stale entry.
		view.setOnClickListener(new CategoryClickListener(this, fileCategory));
		return view;
	}
}
