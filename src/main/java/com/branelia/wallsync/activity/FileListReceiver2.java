package com.branelia.wallsync.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.Iterator;
import java.util.List;

/**
 * Handles list-changed and download progress, finish and success broadcasts, and applies each one
 * to the activity's list through the adapter.
 */
final class FileListReceiver2 extends BroadcastReceiver {
	private FileListReceiver2(FileListActivity2 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Rebuilds the list from the network manager, then merges stored transfer rows of the
		// current category by file name.
		if ("com.branelia.filelist.changed".equals(intent.getAction())) {
			activity.files.clear();
			activity.files.addAll(NetworkManager.getInstance().getFileList());
			List list = DaoFactory.getInstance().getFileTransferDao()
					.query((new StringBuilder("file_type="))
							.append(activity.category.getTotal()).toString());
			if (list != null) {
				Iterator iterator = list.iterator();
				do {
					if (!iterator.hasNext())
						break;
					FileRecord filerecord1 = (FileRecord) iterator.next();
					Iterator iterator1 = activity.files.iterator();
					while (iterator1.hasNext()) {
						FileRecord filerecord2 = (FileRecord) iterator1.next();
						if (filerecord1.getFileName().equals(
								filerecord2.getFileName())) {
							// A matching name resets the record to state 0 and takes the stored
							// path.
							filerecord2.setState(0);
							filerecord2.setFilePath(filerecord1.getFilePath());
						}
						// This runs for every record on every stored row. When any stored row
						// exists, every path ends as the save path for its name.
						filerecord2.setFilePath(AppUtils.getSavePath(filerecord2
								.getFileName()));
					}
				} while (true);
			}
			activity.fileAdapter.setItems(activity.files);
			activity.fileAdapter.notifyDataSetChanged();
		} else {
			if ("com.branelia.download.progress".equals(intent.getAction())) {
				String s = intent.getStringExtra("id");
				int i = intent.getIntExtra("progress", 0);
				String s1 = intent.getStringExtra("filePath");
				if ("local_file".equals(activity.source))
					activity.updateProgress(s, i, s1);
				else
					activity.updateProgress(s, i, s1);
				return;
			}
			if ("com.branelia.download.finish".equals(intent.getAction())) {
				// A missing result defaults to -2. That takes the failure branch without the
				// connection toast.
				int j = intent.getIntExtra("result", -2);
				String s2 = intent.getStringExtra("fileName");
				// Removed before the result is checked, so the name stops counting as loading
				// whatever the outcome.
				AppConfig.entryMap.remove(s2);
				if (j != 0) {
					// Result 1 adds a toast. Every nonzero result marks matching rows as state 2.
					if (j == 1)
						activity
								.showToast((new StringBuilder(String.valueOf(AppUtils
										.ellipsize(s2, 10))))
										.append("\u65e0\u6cd5\u5efa\u7acb\u8fde\u63a5\uff0c\u8bf7\u53bb\u8bbe\u5907\u5217\u8868\u8fdb\u884c\u4e0b\u8f7d")
										.toString());
					Iterator iterator2 = activity.files.iterator();
					do {
						if (!iterator2.hasNext())
							break;
						FileRecord filerecord3 = (FileRecord) iterator2.next();
						if (s2.equals(filerecord3.getFileName()))
							filerecord3.setState(2);
					} while (true);
					activity.fileAdapter.notifyDataSetChanged();
					return;
				} else {
					// Result 0 only shows the success toast and leaves row states as they are.
					activity
							.showToast(String.format(activity
									.getString(R.string.download_success),
									new Object[] { AppUtils.ellipsize(s2, 10) }));
					return;
				}
			}
			if ("com.branelia.download.success".equals(intent.getAction())) {
				// This action reads the extra "filename", while the finish action reads
				// "fileName".
				String s3 = intent.getStringExtra("filename");
				Iterator iterator3 = activity.files.iterator();
				do {
					if (!iterator3.hasNext())
						break;
					FileRecord filerecord4 = (FileRecord) iterator3.next();
					if (s3.equals(filerecord4.getFileName()))
						filerecord4.setState(0);
				} while (true);
				activity.fileAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	FileListReceiver2(FileListActivity2 activity2, byte byte0) {
		this(activity2);
	}

	final FileListActivity2 activity;
}
