/*
 * Names the white_list columns and its content URI for callers of DataProvider.
 */
package com.branelia.wallsync.data.database;

import android.net.Uri;
import android.provider.BaseColumns;

public final class WhiteListColumns implements BaseColumns{
	public static final String TABLE_NAME = "white_list";
	public static final Uri WHITE_LIST_URI = WallSyncContract.CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();
	
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_TYPE = "device_type";
	public static final String USER_ID = "user_id";
	public static final String PK = "pk";
	public static final String IP = "ip";


}
