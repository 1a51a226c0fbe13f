/*
 * Exposes the three SQLite tables ft_record, white_list and share_file to content resolvers under
 * WallSyncContract.AUTHORITY. A static UriMatcher turns each incoming URI into a request code.
 * Every operation switches on that code to pick its table, and unknown URIs throw
 * IllegalArgumentException. onCreate only builds a DatabaseHelper, whose database is opened on the
 * first read or write. Queries go through SQLiteQueryBuilder with a per-table projection map and
 * register the table URI for change notification, which insert fires for each new row.
 */
package com.branelia.wallsync.data.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class DataProvider extends ContentProvider {
	// db table
	protected static final String FT_RECORD_TABLE_NAME = "ft_record";
	protected static final String WHITE_LIST_TABLE_NAME = "white_list";
	protected static final String SHARE_FILE_TABLE_NAME = "share_file";

	// 构造一个UriMatcher
	private static final UriMatcher uriMatcher;

	// 支持的请求码
	protected static final int FT_RECORD_ITEMS = 1; // 对应整张表
	/**
	 * The odd codes cover a whole table and the even codes a table/<number> URI. Only getType
	 * handles the even codes; delete, insert, query and update throw IllegalArgumentException for
	 * them.
	 */
	protected static final int FT_RECORD_ITEM_ID = 2; // 对应表某一行, # 为一个或多个数字格式的ID
	protected static final int WHITE_LIST_ITEMS = 3;
	protected static final int WHITE_LIST_ITEM_ID = 4;
	protected static final int SHARE_FILE_ITEMS = 5; // 对应整张表
	protected static final int SHARE_FILE_ITEM_ID = 6; // 对应表某一行, # 为一个或多个数字格式的ID

	/**
	 * Assigned in onCreate, which the framework calls before any query or write reaches this
	 * provider.
	 */
	private DatabaseHelper dbHelper = null;
	/**
	 * Each map sends a caller's column name to the real column, and here every entry maps to
	 * itself, so the maps act as allow-lists. SQLiteQueryBuilder rejects a plain requested column
	 * that is not in the map, and a null projection selects every mapped column.
	 */
	private static HashMap ftRecordProjection;
	private static HashMap whiteListProjection;
	private static HashMap shareFileProjection;


	static {
		// NO_MATCH makes match() return -1 for an unregistered URI, which falls to the default
		// branch of each switch below.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(WallSyncContract.AUTHORITY, FT_RECORD_TABLE_NAME, FT_RECORD_ITEMS);
		// '#' matches one numeric path segment, so ft_record/12 gives FT_RECORD_ITEM_ID while
		// ft_record/abc matches nothing.
		uriMatcher.addURI(WallSyncContract.AUTHORITY, FT_RECORD_TABLE_NAME + "/#", FT_RECORD_ITEM_ID);
		uriMatcher.addURI(WallSyncContract.AUTHORITY, WHITE_LIST_TABLE_NAME, WHITE_LIST_ITEMS);
		uriMatcher.addURI(WallSyncContract.AUTHORITY, WHITE_LIST_TABLE_NAME + "/#", WHITE_LIST_ITEM_ID);
		uriMatcher.addURI(WallSyncContract.AUTHORITY, SHARE_FILE_TABLE_NAME, SHARE_FILE_ITEMS);
		uriMatcher.addURI(WallSyncContract.AUTHORITY, SHARE_FILE_TABLE_NAME + "/#", SHARE_FILE_ITEM_ID);

		ftRecordProjection = new HashMap();
		ftRecordProjection.put(FtRecordColumns._ID, FtRecordColumns._ID);
		ftRecordProjection.put(FtRecordColumns.SOFTWARE_NAME, FtRecordColumns.SOFTWARE_NAME);
		ftRecordProjection.put(FtRecordColumns.FILE_NAME, FtRecordColumns.FILE_NAME);
		ftRecordProjection.put(FtRecordColumns.TRANS_STATE, FtRecordColumns.TRANS_STATE);
		ftRecordProjection.put(FtRecordColumns.DEVICE_NAME, FtRecordColumns.DEVICE_NAME);
		ftRecordProjection.put(FtRecordColumns.TIME, FtRecordColumns.TIME);
		ftRecordProjection.put(FtRecordColumns.FILE_SIZE, FtRecordColumns.FILE_SIZE);
		ftRecordProjection.put(FtRecordColumns.RECEIVE_SIZE, FtRecordColumns.RECEIVE_SIZE);
		ftRecordProjection.put(FtRecordColumns.FILE_URL, FtRecordColumns.FILE_URL);
		ftRecordProjection.put(FtRecordColumns.IS_SHARE, FtRecordColumns.IS_SHARE);
		ftRecordProjection.put(FtRecordColumns.FILE_TYPE, FtRecordColumns.FILE_TYPE);
		ftRecordProjection.put(FtRecordColumns.FILE_PATH, FtRecordColumns.FILE_PATH);

		whiteListProjection = new HashMap();
		whiteListProjection.put(WhiteListColumns._ID, WhiteListColumns._ID);
		whiteListProjection.put(WhiteListColumns.DEVICE_NAME, WhiteListColumns.DEVICE_NAME);
		whiteListProjection.put(WhiteListColumns.DEVICE_TYPE, WhiteListColumns.DEVICE_TYPE);
		whiteListProjection.put(WhiteListColumns.IP, WhiteListColumns.IP);
		whiteListProjection.put(WhiteListColumns.USER_ID, WhiteListColumns.USER_ID);
		whiteListProjection.put(WhiteListColumns.PK, WhiteListColumns.PK);

		shareFileProjection = new HashMap();
		shareFileProjection.put(ShareFileColumns._ID, ShareFileColumns._ID);
		shareFileProjection.put(ShareFileColumns.FILE_NAME, ShareFileColumns.FILE_NAME);
		shareFileProjection.put(ShareFileColumns.FILE_PATH, ShareFileColumns.FILE_PATH);
		shareFileProjection.put(ShareFileColumns.FILE_SIZE, ShareFileColumns.FILE_SIZE);
		shareFileProjection.put(ShareFileColumns.FILE_TYPE, ShareFileColumns.FILE_TYPE);
		shareFileProjection.put(ShareFileColumns.FILE_FROM, ShareFileColumns.FILE_FROM);
		shareFileProjection.put(ShareFileColumns.FILE_MODIFY_TIME, ShareFileColumns.FILE_MODIFY_TIME);

	}

	// 删除
	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		// The caller's where clause and args go to SQLiteDatabase.delete unchanged, so a null
		// where removes every row of the matched table.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
			case FT_RECORD_ITEMS: {
				count = db.delete(FT_RECORD_TABLE_NAME, where, whereArgs);
				break;
			}
			case WHITE_LIST_ITEMS: {
				count = db.delete(WHITE_LIST_TABLE_NAME, where, whereArgs);
				break;
			}
			case SHARE_FILE_ITEMS: {
				count = db.delete(SHARE_FILE_TABLE_NAME, where, whereArgs);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns a directory type for a whole-table URI and an item type for a table/<id> URI.
		String type;
		switch (uriMatcher.match(uri)) {
			case FT_RECORD_ITEMS:
				type = "vnd.ws.cursor.dir/vnd.com.branelia.ws.ftrecord";
				break;
			case FT_RECORD_ITEM_ID:
				type = "vnd.ws.cursor.item/vnd.com.branelia.ws.ftrecord";
				break;
			case WHITE_LIST_ITEMS:
				type = "vnd.ws.cursor.dir/vnd.com.branelia.ws.whitelist";
				break;
			case WHITE_LIST_ITEM_ID:
				type = "vnd.ws.cursor.item/vnd.com.branelia.ws.whitelist";
				break;
			case SHARE_FILE_ITEMS:
				type = "vnd.ws.cursor.dir/vnd.com.branelia.ws.sharefile";
				break;
			case SHARE_FILE_ITEM_ID:
				type = "vnd.ws.cursor.item/vnd.com.branelia.ws.sharefile";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	// 插入，URI应包含表名
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only whole-table URIs are accepted, and the new row's id is appended to the caller's URI
		// to form the returned URI.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String tableName;
		switch (uriMatcher.match(uri)) {
			case FT_RECORD_ITEMS: {
				tableName = FT_RECORD_TABLE_NAME;
				break;
			}
			case WHITE_LIST_ITEMS: {
				tableName = WHITE_LIST_TABLE_NAME;
				break;
			}
			case SHARE_FILE_ITEMS: {
				tableName = SHARE_FILE_TABLE_NAME;
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = db.insert(tableName, null, values);
		if (rowId == -1) {
			throw new SQLException("Failed to insert row into " + uri);
		} else {
			Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
			// Notifying the row URI also reaches observers registered on the table URI with
			// descendants included, such as cursors returned by query.
			getContext().getContentResolver().notifyChange(insertedUri, null);
			return insertedUri;
		}
	}

	// provider初始化
	@Override
	public boolean onCreate() {
		// Only constructs the helper. The database file is opened or created on the first
		// getWritableDatabase or getReadableDatabase call, and that is where
		// DatabaseHelper.onCreate or onUpgrade runs.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	// 参数: projection配置字段, selection配置条件, selectionArgs条件的参数, sortOrder排序.
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String orderBy = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (uriMatcher.match(uri)) {
			case FT_RECORD_ITEMS: {
				qb.setTables(FT_RECORD_TABLE_NAME);
				qb.setProjectionMap(ftRecordProjection);
				break;
			}
			case WHITE_LIST_ITEMS: {
				qb.setTables(WHITE_LIST_TABLE_NAME);
				qb.setProjectionMap(whiteListProjection);
				break;
			}
			case SHARE_FILE_ITEMS: {
				qb.setTables(SHARE_FILE_TABLE_NAME);
				qb.setProjectionMap(shareFileProjection);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// TextUtils.isEmpty covers both null and an empty string; either one becomes null and
		// leaves row order to SQLite.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = null;
		} else {
			orderBy = sortOrder;
		}

		// No GROUP BY or HAVING is applied, and selection and selectionArgs are passed through as
		// given.
		Cursor queryResultCursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);

		// Registers the table URI, so a later notifyChange on it or on a row under it tells the
		// cursor's observers that the data changed.
		queryResultCursor.setNotificationUri(getContext().getContentResolver(), uri);
		return queryResultCursor;
	}

	// 更新
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Like delete, applies the caller's selection to the whole matched table and returns the
		// number of rows changed. A null selection updates every row.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
			case FT_RECORD_ITEMS: {
				count = db.update(FT_RECORD_TABLE_NAME, values, selection, selectionArgs);
				break;
			}
			case WHITE_LIST_ITEMS: {
				count = db.update(WHITE_LIST_TABLE_NAME, values, selection, selectionArgs);
				break;
			}
			case SHARE_FILE_ITEMS: {
				count = db.update(SHARE_FILE_TABLE_NAME, values, selection, selectionArgs);
				break;
			}
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;
	}

}
