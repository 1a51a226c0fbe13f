/*
 * Handles four broadcasts for the file list. A list-changed broadcast reloads activity.files from
 * NetworkManager and merges stored transfer rows for the current category. Download progress is
 * passed to activity.updateProgress. Download finish clears the name from AppConfig.entryMap and
 * then either toasts success or marks matching records with state 2. Download success sets
 * matching records to state 0. The branches that change records call notifyDataSetChanged so rows
 * redraw with the new state.
 */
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

final class FileListReceiver2 extends BroadcastReceiver {
	private FileListReceiver2(FileListActivity2 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("com.branelia.filelist.changed".equals(intent.getAction())) {
			activity.files.clear();
			activity.files.addAll(NetworkManager.getInstance().getFileList());
			// Stored rows are matched to listed files by name. A match gets state 0 and the stored
			// path.
			List stored = DaoFactory.getInstance().getFileTransferDao()
					.query((new StringBuilder("file_type="))
							.append(activity.category.getTotal()).toString());
			// A null query result skips the merge, leaving files exactly as returned by
			// NetworkManager.
			if (stored != null) {
				Iterator iterator = stored.iterator();
				do {
					if (!iterator.hasNext())
						break;
					FileRecord storedFile = (FileRecord) iterator.next();
					Iterator fileIterator = activity.files.iterator();
					while (fileIterator.hasNext()) {
						FileRecord file = (FileRecord) fileIterator.next();
						if (storedFile.getFileName().equals(
								file.getFileName())) {
							file.setState(0);
							file.setFilePath(storedFile.getFilePath());
						}
						// This runs for every listed file on every stored row. As a result, the
						// path left afterwards is the one from AppUtils.getSavePath for the file's
						// name, whenever at least one stored row exists.
						file.setFilePath(AppUtils.getSavePath(file
								.getFileName()));
					}
				} while (true);
			}
			activity.fileAdapter.setItems(activity.files);
			activity.fileAdapter.notifyDataSetChanged();
		} else {
			if ("com.branelia.download.progress".equals(intent.getAction())) {
				String id = intent.getStringExtra("id");
				int progress = intent.getIntExtra("progress", 0);
				String filePath = intent.getStringExtra("filePath");
				if ("local_file".equals(activity.source))
					activity.updateProgress(id, progress, filePath);
				else
					activity.updateProgress(id, progress, filePath);
				return;
			}
			if ("com.branelia.download.finish".equals(intent.getAction())) {
				// result defaults to -2 when the extra is missing, which takes the non-zero path.
				// Any non-zero result marks matching records with state 2, and only a result of 1
				// also shows a toast.
				int result = intent.getIntExtra("result", -2);
				String fileName = intent.getStringExtra("fileName");
				// The name is removed before the result is checked, so the adapter no longer
				// forces this row into the loading state 3.
				AppConfig.entryMap.remove(fileName);
				if (result != 0) {
					if (result == 1)
						activity
								.showToast((new StringBuilder(String.valueOf(AppUtils
										.ellipsize(fileName, 10))))
										.append("\u65e0\u6cd5\u5efa\u7acb\u8fde\u63a5\uff0c\u8bf7\u53bb\u8bbe\u5907\u5217\u8868\u8fdb\u884c\u4e0b\u8f7d")
										.toString());
					Iterator iterator = activity.files.iterator();
					do {
						if (!iterator.hasNext())
							break;
						FileRecord file = (FileRecord) iterator.next();
						if (fileName.equals(file.getFileName()))
							file.setState(2);
					} while (true);
					activity.fileAdapter.notifyDataSetChanged();
					return;
				} else {
					activity
							.showToast(String.format(activity
									.getString(R.string.download_success),
									new Object[] { AppUtils.ellipsize(fileName, 10) }));
					return;
				}
			}
			if ("com.branelia.download.success".equals(intent.getAction())) {
				// This broadcast reads the extra "filename" in lower case, while the finish
				// broadcast reads "fileName".
				String fileName = intent.getStringExtra("filename");
				Iterator iterator = activity.files.iterator();
				do {
					if (!iterator.hasNext())
						break;
					FileRecord file = (FileRecord) iterator.next();
					if (fileName.equals(file.getFileName()))
						file.setState(0);
				} while (true);
				activity.fileAdapter.notifyDataSetChanged();
				return;
			}
		}
	}

	FileListReceiver2(FileListActivity2 activity, byte marker) {
		this(activity);
	}

	final FileListActivity2 activity;
}
