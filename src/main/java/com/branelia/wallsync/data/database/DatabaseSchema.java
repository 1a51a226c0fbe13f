/*
 * Holds the CREATE TABLE statements that DatabaseHelper runs to build the three provider tables.
 */
package com.branelia.wallsync.data.database;

/**
 * Columns left out of an insert take these defaults, which is -2 for every INTEGER column except
 * _id. Each _id is INTEGER PRIMARY KEY, so SQLite makes it the rowid and assigns it on insert;
 * that is the id DataProvider.insert appends to the returned URI.
 */
public final class DatabaseSchema {

	// 发送、接收记录表 ft_record
	protected static final String CREATE_FT_RECORD = "create table ft_record"
			+ "("
			+ FtRecordColumns._ID+" INTEGER PRIMARY KEY,"
			+ FtRecordColumns.SOFTWARE_NAME + " TEXT DEFAULT \"\","
			+ FtRecordColumns.FILE_NAME + " TEXT DEFAULT \"\","
			+ FtRecordColumns.TRANS_STATE + " INTEGER DEFAULT -2,"
			+ FtRecordColumns.DEVICE_NAME + " TEXT DEFAULT \"\","
			+ FtRecordColumns.FILE_SIZE+" INTEGER DEFAULT -2,"
			+ FtRecordColumns.RECEIVE_SIZE+" INTEGER DEFAULT -2,"
			+ FtRecordColumns.FILE_URL +" TEXT DEFAULT \"\","
			+ FtRecordColumns.IS_SHARE + " INTEGER DEFAULT -2,"
			+ FtRecordColumns.FILE_TYPE + " INTEGER DEFAULT -2,"
			+ FtRecordColumns.FILE_PATH + " TEXT DEFAULT \"\","

			+ FtRecordColumns.TIME+" INTEGER DEFAULT -2"

			+ ");";

	// 白名单表 white_list
	protected static final String CREATE_WHITE_LIST = "create table white_list"
			+ "("
			+ WhiteListColumns._ID+" INTEGER PRIMARY KEY,"
			+ WhiteListColumns.DEVICE_NAME+" TEXT DEFAULT \"\","
			+ WhiteListColumns.DEVICE_TYPE+" INTEGER DEFAULT -2,"
			+ WhiteListColumns.USER_ID +" TEXT DEFAULT \"\","
			+ WhiteListColumns.PK +" TEXT DEFAULT \"\","
			+ WhiteListColumns.IP +" TEXT DEFAULT \"\""
			+ ");";

	/**
	 * Also run by DatabaseHelper.onUpgrade. As a plain CREATE TABLE it throws if share_file
	 * already exists, which sends the upgrade into its rebuild branch.
	 */
	protected static final String CREATE_SHARE_FILE = "create table share_file"
			+ "("
			+ ShareFileColumns._ID+" INTEGER PRIMARY KEY,"
			+ ShareFileColumns.FILE_NAME+" TEXT DEFAULT \"\","
			+ ShareFileColumns.FILE_PATH+" TEXT DEFAULT \"\","
			+ ShareFileColumns.FILE_SIZE+" INTEGER DEFAULT -2,"
			+ ShareFileColumns.FILE_FROM +" INTEGER DEFAULT -2,"
			+ ShareFileColumns.FILE_MODIFY_TIME +" INTEGER DEFAULT -2,"
			+ ShareFileColumns.FILE_TYPE+" INTEGER DEFAULT -2"
			+ ");";
	
	
}
