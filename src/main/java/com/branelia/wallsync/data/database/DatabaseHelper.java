/*
 * Creates and migrates the SQLite file wall_sync.db that DataProvider reads and writes. onCreate
 * runs the three CREATE TABLE statements from DatabaseSchema and indexes ft_record by file_path.
 * onUpgrade handles the move to version 2 inside one transaction and, if any step throws, drops
 * and rebuilds all tables empty.
 */
package com.branelia.wallsync.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper{

	private static final String DATABASE_NAME = "wall_sync.db";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and the new
	 * version when the database is next opened.
	 */
	private static final int DATABASE_VERSION = 2;

	public DatabaseHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * IF EXISTS keeps a missing table from raising an error, so this can run on a partly built
	 * database.
	 */
	private static void dropTables(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + DataProvider.FT_RECORD_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DataProvider.WHITE_LIST_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DataProvider.SHARE_FILE_TABLE_NAME);
	}

	@Override
	public final void onCreate(SQLiteDatabase db){
		db.execSQL(DatabaseSchema.CREATE_FT_RECORD);
		db.execSQL(DatabaseSchema.CREATE_WHITE_LIST);
		db.execSQL(DatabaseSchema.CREATE_SHARE_FILE);
		db.execSQL("CREATE INDEX IF NOT EXISTS ft_file_path_index ON ft_record(file_path);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion > newVersion) {
			dropTables(db);
			onCreate(db);
		}

		// Switches on the target version, not the stored one, so every upgrade that ends at 2 runs
		// this block, and all ft_record rows are deleted before its columns are added. If any
		// statement throws, for example ALTER TABLE on a column that already exists, the catch
		// rebuilds all three tables, and white_list rows are lost too.
		switch(newVersion) {
			case 2:
				db.beginTransaction();
				try {

					db.execSQL(DatabaseSchema.CREATE_SHARE_FILE);

					db.execSQL("DELETE FROM " + DataProvider.FT_RECORD_TABLE_NAME);
					db.execSQL("ALTER TABLE " + DataProvider.FT_RECORD_TABLE_NAME + " ADD COLUMN " + FtRecordColumns.FILE_SIZE + " INTEGER");
					db.execSQL("ALTER TABLE " + DataProvider.FT_RECORD_TABLE_NAME + " ADD COLUMN " +FtRecordColumns.FILE_URL+ " TEXT");

					db.execSQL("ALTER TABLE " + DataProvider.FT_RECORD_TABLE_NAME + " ADD COLUMN " +FtRecordColumns.IS_SHARE+ " INTEGER");
					db.execSQL("ALTER TABLE " + DataProvider.FT_RECORD_TABLE_NAME + " ADD COLUMN " +FtRecordColumns.RECEIVE_SIZE+ " INTEGER");
					db.execSQL("ALTER TABLE " + DataProvider.FT_RECORD_TABLE_NAME + " ADD COLUMN " +FtRecordColumns.FILE_TYPE+ " INTEGER");
					db.execSQL("ALTER TABLE " + DataProvider.FT_RECORD_TABLE_NAME + " ADD COLUMN file_from INTEGER");
					db.execSQL("ALTER TABLE " + DataProvider.FT_RECORD_TABLE_NAME + " ADD COLUMN " +FtRecordColumns.FILE_PATH+ " TEXT");

					db.execSQL("CREATE INDEX IF NOT EXISTS ft_file_path_index ON ft_record(file_path);");
					db.setTransactionSuccessful();

				} catch (final Throwable e) {
					dropTables(db);
					onCreate(db);
					// The rebuilt tables are kept: without this the rollback would undo them too.
					db.setTransactionSuccessful();
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
				break;
			default:
				break;
		}
	}
}
