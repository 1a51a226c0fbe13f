/*
 * Names the share_file columns and its content URI for callers of DataProvider.
 */
package com.branelia.wallsync.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ShareFileColumns implements BaseColumns{
	public static final String TABLE_NAME = "share_file";
	public static final Uri SHARE_FILE_URI = WallSyncContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
	
	public static final String FILE_NAME = "file_name";
	public static final String FILE_PATH = "file_path";
	public static final String FILE_SIZE = "file_size";
	public static final String FILE_TYPE = "file_type";
	public static final String FILE_FROM = "file_from";
	public static final String FILE_MODIFY_TIME = "file_modify_time";

}
