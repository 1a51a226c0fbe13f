/*
 * Names the ft_record columns and its content URI for callers of DataProvider.
 */
package com.branelia.wallsync.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * _ID comes from BaseColumns as "_id" and is the table's INTEGER PRIMARY KEY.
 */
public final class FtRecordColumns implements BaseColumns{
	public static final String TABLE_NAME = "ft_record";
	public static final Uri FT_RECORD_URI = WallSyncContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
	
	public static final String SOFTWARE_NAME = "software_name";
	public static final String FILE_NAME = "file_name";
	public static final String TRANS_STATE = "trans_state";
	public static final String DEVICE_NAME = "device_name";
	public static final String TIME = "time";
	public static final String FILE_SIZE = "file_size";
	public static final String RECEIVE_SIZE = "receive_size";
	public static final String FILE_URL = "file_url";
	public static final String IS_SHARE = "is_share";
	public static final String FILE_TYPE = "file_type";
	public static final String FILE_PATH= "file_path";

}
