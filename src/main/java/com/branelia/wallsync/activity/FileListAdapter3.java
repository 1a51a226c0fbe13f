/*
 * Feeds the file list, where position 0 is a header and positions 1..n map to items index 0..n-1.
 * With footerEnabled set, the header is a sort bar whose four buttons re-sort activity.files and
 * record sortOrder; otherwise it is a select-all header. Each file row is a MyViewItem filled with
 * name, size, date, share dot and a category icon. Local rows also get select-mode check state,
 * while remote rows get a download button. Rows and listeners read and write the activity's shared
 * state: selectedFiles, boundFiles, allSelected, isShare and AppConfig.entryMap.
 */
package com.branelia.wallsync.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.DateUtils;
import com.branelia.wallsync.net.ImageLoader;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.view.MyViewItem;

import java.util.ArrayList;
import java.util.List;

final class FileListAdapter3 extends BaseAdapter {
	private FileListAdapter3(FileListActivity2 activity) {
		super();
		
		items = new ArrayList();
		currentFile = null;
		this.activity = activity;
	}

	FileListAdapter3(FileListActivity2 activity, byte marker) {
		this(activity);
	}

	/**
	 * Builds one file row for a list position that counts the header. The convert view is reused
	 * only when it is a MyViewItem, because getViewTypeCount is not overridden and a recycled
	 * header view can arrive here. currentFile and itemView are kept in fields while the row is
	 * built.
	 */
	private MyViewItem createItemView(int position, View view) {
		if (view == null) {
			itemView = new MyViewItem(activity);
		} else if (view instanceof MyViewItem) {
			itemView = (MyViewItem) view;
		} else {
			itemView = new MyViewItem(activity);
		}
		// position - 1 skips the header. Position 0 never reaches this method because getView
		// handles it.
		currentFile = (FileRecord) items.get(position - 1);
		FileItemClickListener fileItemClickListener = new FileItemClickListener(
				this, itemView);
		itemView.setOnClickListener(fileItemClickListener);
		// Each record is added once, however often its row is redrawn.
		if (!activity.boundFiles.contains(currentFile)) {
			activity.boundFiles.add(currentFile);
		}
		itemView.setFileName(AppUtils.ellipsize(currentFile.getFileName(), 40));
		String fileSize = AppUtils.formatFileSize(currentFile.getFileSize());
		if (currentFile.getIsShare() == 1) {
			itemView.setPointResource(R.drawable.icon_blue_point);
		} else {
			itemView.setPointResource(R.drawable.icon_gray_point);
		}
		itemView.setFileSize(fileSize);
		itemView.setTime(DateUtils.formatDate(currentFile.getTime(),
				"dd/MM/yyyy"));
		// 根据 category 类型设置图标
		bindFileIcon(itemView, currentFile);
		// Only local rows get the open button and check box. A name present in AppConfig.entryMap
		// marks the record as loading by setting state 3.
		if ("local_file".equals(activity.source)) {
			itemView.setOpenButton(fileItemClickListener);
			if (AppConfig.entryMap != null && AppConfig.entryMap.size() > 0
					&& AppConfig.entryMap.containsKey(currentFile.getFileName())) {
				currentFile.setState(3);
				itemView.setOptText(R.string.onload);
			}
			fileItemClickListener.setFile(currentFile);
			// In select mode, the check box first follows the record's own checked flag when
			// anything is selected, and is cleared when nothing is.
			if (activity.optionsShown) {
				itemView.setSelectMode(1);
				if (activity.selectedFiles != null
						&& activity.selectedFiles.size() > 0) {
					FileRecord itemFile = (FileRecord) items
							.get(position - 1);
					if (itemFile.isChecked()) {
						itemView.setChecked(true);
					}
				} else {
					itemView.setChecked(false);
				}

				// The loop compares by identity and unchecks rows whose record is not in
				// selectedFiles. For example, with selectedFiles [A, B], a row for C reaches i ==
				// 1 and is unchecked. A row for B matches at i == 1 and stays checked if
				// B.isChecked().
				for (int i = 0; i < activity.selectedFiles.size(); i++) {
					if (activity.selectedFiles.get(i) == currentFile) {
						if (currentFile.isChecked()) {
							itemView.setChecked(true);
						}
						break;
					}
					if (!currentFile.isChecked()) {
						itemView.setChecked(false);
					}
					if (i == activity.selectedFiles.size() - 1) {
						itemView.setChecked(false);
					}
				}

				itemView.setCheckClickListener(new ItemCheckListener2(this,
						position));
			} else {
				itemView.setSelectMode(0);
			}
		} else if ("remote_file".equals(activity.source)) {
			itemView.setOptText(R.string.download);
			itemView.hideOptions();
			fileItemClickListener.setFile(currentFile);
			itemView.bindDownloadState(currentFile, fileItemClickListener);
		}
		// State decides the final operation text, overriding what was set above. State 2 shows
		// continue, states 1 and 3 show loading, and state -2 shows a grey icon with delete. Any
		// other state gets only the open button.
		if (currentFile.getState() == 2) {
			itemView.setOptText(R.string.continuingly);
		} else if (currentFile.getState() == 1) {
			itemView.setOptText(R.string.onload);
		} else if (currentFile.getState() == 3) {
			itemView.setOptText(R.string.onload);
		} else if (currentFile.getState() == -2) {
			itemView.setFileIconResource(R.drawable.android_gray);
			itemView.setOptText(R.string.delete);
		} else {
			itemView.setOpenButton(fileItemClickListener);
		}
		if (AppUtils.isEnabled) {
			Log.i("wallsync", (new StringBuilder("filestate"))
					.append("===========local=======")
					.append(currentFile.getState()).toString());
		}
		return itemView;
	}

	// 按 category 类型绑定文件图标
	private void bindFileIcon(MyViewItem v, FileRecord f) {
		int state = f.getState();
		int category = activity.category.getTotal();

		switch (category) {
		default:
			break;

		case 3:
			if ("local_file".equals(activity.source)) {
				ImageView thumbnail = v.getFileIcon();
				// The path tag lets ThumbnailLoadCallback2 discard a bitmap that arrives after the
				// view has been rebound to another file. When load returns null, the placeholder
				// is shown until the callback replaces it.
				thumbnail.setTag(f.getFilePath());
				Bitmap bitmap = ImageLoader.getInstance().load(
						f.getFilePath(),
						new ThumbnailLoadCallback2(this, thumbnail));
				if (bitmap != null) {
					thumbnail.setImageBitmap(bitmap);
				} else {
					thumbnail.setImageResource(R.drawable.pic);
				}
			} else if ("remote_file".equals(activity.source)) {
				v.setFileIconResource(R.drawable.pic);
			}
			break;

		// A local file with a path gets the APK's own icon or the default one, and states 1 and 2
		// then get the grey icon.
		case 2:
			v.setFileIconResource(R.drawable.android);
			if ("local_file".equals(activity.source)) {
				if (f.getFilePath() != null) {
					if (AppUtils.getApkIcon(f.getFilePath()) != null) {
						v.setFileIcon(
								AppUtils.getApkIcon(f.getFilePath()));
					} else {
						v.setFileIconResource(R.drawable.android);
					}
				} else {
					v.setFileIconResource(R.drawable.android);
				}
			}
			if (state == 1 || state == 2) {
				v.setFileIconResource(R.drawable.android_gray);
			}
			break;

		case 4:
			v.setFileIconResource(R.drawable.vdo);
			if (state == 1 || state == 2) {
				v.setFileIconResource(R.drawable.vdo_gray);
			}
			break;

		case 5:
			v.setFileIconResource(R.drawable.mis);
			if (state == 1 || state == 2) {
				v.setFileIconResource(R.drawable.mis_gray);
			}
			break;

		case 6:
			v.setFileIconResource(R.drawable.w);
			if (state == 1 || state == 2) {
				v.setFileIconResource(R.drawable.w_gray);
			}
			break;

		case 0:
			v.setFileIconResource(R.drawable.oth);
			if (state == 1 || state == 2) {
				v.setFileIconResource(R.drawable.oth_gray);
			}
			break;
		}
	}

	public final void setItems(List list) {
		items = list;
	}

	@Override
	public final int getCount() {
		// The count is items.size() + 1 in either mode, for the header row. When items is null the
		// count is 0, so not even the header is drawn.
		if (items != null)
			if (activity.footerEnabled)
				return items.size() + 1;
			else
				return items.size() + 1;
		else
			return 0;
	}

	@Override
	public final Object getItem(int i) {
		// The header takes position 0, so position 1 maps to items index 0, as in getView.
		return items.get(i - 1);
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		// footerEnabled picks the header: true gives the sort bar, false gives the select-all
		// header. Header views are inflated fresh on each call and never reuse the convert view.
		currentView = null;
		if (activity.footerEnabled) {
			if (i == 0) {
				currentView = View.inflate(
						activity.getApplicationContext(), R.layout.head_lv, null);
				ImageView timeButton = (ImageView) currentView
						.findViewById(R.id.bt_time);
				ImageView abButton = (ImageView) currentView
						.findViewById(R.id.bt_ab);
				ImageView shareButton = (ImageView) currentView
						.findViewById(R.id.bt_share);
				ImageView fileButton = (ImageView) currentView
						.findViewById(R.id.bt_file);
				// Only the button matching sortOrder gets its highlighted image, using the value
				// each sort listener stores: 1 is time, 2 is name, 3 is type and 4 is the share
				// button. Any other value leaves all four buttons as inflated.
				switch (activity.sortOrder) {
				case 1:
					timeButton.setImageResource(R.drawable.time);
					break;
				case 2:
					abButton.setImageResource(R.drawable.zimu);
					break;
				case 3:
					fileButton.setImageResource(R.drawable.file);
					break;
				case 4:
					shareButton.setImageResource(R.drawable.share);
					break;
				}
				timeButton.setOnClickListener(new SortByTimeClickListener(this));
				abButton.setOnClickListener(new SortByNameClickListener(this));
				shareButton.setOnClickListener(new SortBySizeClickListener(this));
				fileButton.setOnClickListener(new SortByTypeClickListener(this));
			} else {
				itemView = createItemView(i, view);
				currentView = itemView;
			}
		} else if (i == 0) {
			currentView = View.inflate(activity.getApplicationContext(),
					R.layout.header_lv_all, null);
			// Reassigned on every header bind. allSelected picks the all-selected icon.
			activity.selectAllView = (ImageView) currentView
					.findViewById(R.id.iv_selectall);
			if (activity.allSelected) {
				activity.selectAllView.setImageResource(R.drawable.icon_selected);
			} else {
				activity.selectAllView
						.setImageResource(R.drawable.icon_no_selected);
			}
			activity.selectAllView.setOnClickListener(new SelectAllClickListener2(this));
		} else {
			itemView = createItemView(i, view);
			currentView = itemView;
		}
		return currentView;
	}

	/**
	 * Shared with ItemCheckListener2 and set from activity.files by the activity's listeners. It
	 * is indexed by list position minus one.
	 */
	List items;
	private FileRecord currentFile;
	private MyViewItem itemView;
	private View currentView;
	final FileListActivity2 activity;

}
