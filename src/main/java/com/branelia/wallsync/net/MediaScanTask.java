/*
 * Walks each category folder under the storage directory and inserts one transfer record per entry
 * found, taking its type from the category id and marking it fully received.
 */
package com.branelia.wallsync.net;

import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.transfer.FileRecord;

import java.io.File;
import java.util.Iterator;

final class MediaScanTask implements Runnable {

	MediaScanTask() {
	}

	@Override public void run() {

		for (Iterator it = AppUtils.categoryNames.keySet().iterator(); it.hasNext();) {
			int categoryId = (Integer) it.next();

			String categoryPath = AppConfig.storageDir+ (String)AppUtils.categoryNames.get(Integer.valueOf(categoryId));

			File folder = new File(categoryPath);
			if (folder.isDirectory()) {
				// Only the top level is listed. Subfolders are recorded like files, but the
				// .nomedia marker is skipped.
				final File[] files = folder.listFiles();
				if (files != null) {
					for (File f : files) {
						if(f.getName().equals(".nomedia")) continue;
						FileRecord item = new FileRecord();
						item.setFileName(f.getName());
						item.setFileSize(f.length());
						item.setTime(f.lastModified());
						item.setFileType(categoryId);
						item.setReceiveSize(f.length());
						item.setFilePath(f.getAbsolutePath());
						item.setState(0);
						
						
						DaoFactory.getInstance().getFileTransferDao().insert(item);

					}
				}
			}

		}

	}
}
