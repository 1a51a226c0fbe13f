/*
 * Runs when the delete dialog is confirmed. For each selected record, it removes the record from
 * the activity's file list and from AppConfig.entryMap. It clears the record's rows in the
 * transfer and record tables by path and by name, deletes the file, drops its cached MD5 entry and
 * cancels any network request for its name. After the loop, it deletes media rows for some
 * categories, then shows either the list or the empty view. It ends by leaving select mode and
 * restoring the footer.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.FileDeleter;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.Iterator;

final class DeleteConfirmListener3 implements DialogInterface.OnClickListener {

	DeleteConfirmListener3(FileListActivity2 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		for (Iterator iterator = activity.selectedFiles.iterator(); iterator
				.hasNext();) {
			FileRecord file = (FileRecord) iterator.next();
			activity.files.remove(file);
			AppConfig.entryMap.remove(file);
			// Each filter is built by splicing the value into a quoted SQL literal. escapeSql
			// doubles quotes so that a name such as it's becomes it''s and stays inside the
			// literal.
			DaoFactory.getInstance().getFileTransferDao()
					.deleteWhere((new StringBuilder("file_path='"))
							.append(escapeSql(file.getFilePath())).append("'").toString());
			DaoFactory
					.getInstance()
					.getFileTransferDao()
					.removeWhere(
							(new StringBuilder("file_name='"))
									.append(escapeSql(file.getFileName())).append("'")
									.toString());
			FileDeleter.deleteFile(file.getFilePath());
			DaoFactory.getInstance().getFileRecordDao()
					.deleteWhere((new StringBuilder("file_path='"))
							.append(escapeSql(file.getFilePath())).append("'").toString());
			DaoFactory
					.getInstance()
					.getFileRecordDao()
					.removeWhere(
							(new StringBuilder("file_name='"))
									.append(escapeSql(file.getFileName())).append("'")
									.toString());
			Md5RecordStore.deleteCacheFile(file.getFileName());
			NetworkManager.getInstance().cancelRequest(file.getFileName());
			AppConfig.entryMap.remove(file.getFileName());
		}

		// Only categories 3, 4 and 5 also delete from the media table. The whole selection is
		// passed in one call after the per-file loop.
		switch (activity.category.getTotal()) {
		case 3:
		case 4:
		case 5:
			DaoFactory.getInstance().getMediaDao()
					.deleteFiles(activity.selectedFiles);
			break;
		}
		// Position 1 is the first file row, because the adapter places its header at position 0.
		activity.listView.setSelection(1);
		// When the list is empty, the adapter is left with its old items and only the views are
		// swapped.
		if (activity.files.size() > 0) {
			activity.listView.setVisibility(View.VISIBLE);
			activity.fileAdapter.setItems(activity.files);
			activity.noFileView.setVisibility(View.GONE);
		} else {
			activity.listView.setVisibility(View.GONE);
			activity.noFileView.setVisibility(View.VISIBLE);
		}
		// Select mode ends before footerEnabled is set to true, so the next header bind draws the
		// sort bar rather than the select-all header.
		activity.exitSelectMode();
		activity.footer.setVisibility(View.VISIBLE);
		activity.footerEnabled = true;
		activity.showToastRes(R.string.delete_success);
	}

	// 转义 SQL 字符串字面量中的单引号
	private static String escapeSql(String value) {
		// A null value is returned as null rather than throwing. For example, a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	final FileListActivity2 activity;
}
