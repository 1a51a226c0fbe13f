package com.branelia.wallsync.net;

import java.io.File;

public final class FileDeleter {

	/**
	 * Deletes the file at path. A null path or a missing file is ignored.
	 */
	public static void deleteFile(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
