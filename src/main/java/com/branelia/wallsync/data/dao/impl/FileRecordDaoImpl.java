/*
 * Keeps records of shared files in ShareFileColumns.SHARE_FILE_URI. insert adds a row only for a
 * file path not yet stored, and first passes the name through resolveUniqueName so the new row
 * does not reuse a stored file_name; findPathByName then finds the path by that name. query turns
 * rows back into FileRecord objects, with the file_from column carried as the record's priority.
 */
package com.branelia.wallsync.data.dao.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.branelia.wallsync.data.dao.FileRecordDao;
import com.branelia.wallsync.data.database.ShareFileColumns;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.ArrayList;
import java.util.List;

public final class FileRecordDaoImpl implements FileRecordDao {
    /**
     * Static, so every instance and every call shares it, and it is never reset: suffix numbers
     * keep rising across inserts rather than restarting at 1 for each name.
     */
    private static int duplicateCounter = 0;
    private ContentResolver resolver;

    public FileRecordDaoImpl(ContentResolver resolver) {
        this.resolver = resolver;
    }

    // Appends a counter before the extension while the name is already taken.
    private String resolveUniqueName(String fileName) {
        String uniqueName = fileName;
        // A null cursor leaves the name unchanged.
        Cursor cursor = this.resolver.query(ShareFileColumns.SHARE_FILE_URI, new String[]{"_id"}, "file_name=?", new String[]{String.valueOf(fileName)}, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    ++duplicateCounter;
                    int dotIndex = fileName.lastIndexOf(".");
                    if (dotIndex < 0) {
                        dotIndex = fileName.length();
                    }
                    // Recurses on the new name until it is free. With the counter at 0 and both
                    // "a.jpg" and "a(1).jpg" taken, "a.jpg" becomes "a(1).jpg", which is taken, so
                    // it becomes "a(1)(2).jpg". Without a dot the suffix goes at the end, "notes"
                    // to "notes(1)"; with several dots it goes before the last, "x.tar.gz" to
                    // "x.tar(1).gz".
                    uniqueName = this.resolveUniqueName(fileName.substring(0, dotIndex) + "(" + duplicateCounter + ")" + fileName.substring(dotIndex));
                }
            } finally {
                // finally closes this level's cursor even if the recursive query throws.
                cursor.close();
            }
        }

        return uniqueName;
    }

    public final int countByType(int fileType) {
        // Counts by loading all columns of the matching rows; a null cursor counts as 0.
        Cursor cursor = this.resolver.query(ShareFileColumns.SHARE_FILE_URI, null, "file_type=" + fileType, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    public final List query(String selection) {
        Cursor cursor = this.resolver.query(ShareFileColumns.SHARE_FILE_URI, null, selection, null, null);
        ArrayList list = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileRecord record = new FileRecord();
                record.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                record.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                record.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
                record.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                record.setPriority(cursor.getInt(cursor.getColumnIndex("file_from")));
                record.setTime(cursor.getLong(cursor.getColumnIndex("file_modify_time")));
                list.add(record);
            }

            cursor.close();
        }

        return list;
    }

    public final void insert(FileRecord record) {
        // Logging only runs while AppUtils.isEnabled is set.
        if (AppUtils.isEnabled) {
            Log.i("kiko", "=====================================11111111=========" + record.getPriority());
        }

        // An existing row with the same path is left as it is, not updated, so a second insert for
        // one path does nothing; a null cursor also inserts nothing.
        Cursor cursor = this.resolver.query(ShareFileColumns.SHARE_FILE_URI, new String[]{"_id"}, "file_path=?", new String[]{String.valueOf(record.getFilePath())}, null);
        if (cursor != null) {
            if (AppUtils.isEnabled) {
                Log.i("kiko", "=============2222222222=================================" + record.getPriority());
            }

            if (cursor.getCount() == 0) {
                if (AppUtils.isEnabled) {
                    Log.i("kiko", "=============3333333333=================================" + record.getPriority());
                }

                // Renaming happens only for a new path, so the stored name may differ from
                // record.getFileName().
                String uniqueName = this.resolveUniqueName(record.getFileName());
                ContentValues values = new ContentValues();
                values.put("file_name", uniqueName);
                values.put("file_path", record.getFilePath());
                values.put("file_size", record.getFileSize());
                values.put("file_type", record.getFileType());
                if (AppUtils.isEnabled) {
                    Log.i("kiko", "==============================================" + record.getPriority());
                }

                values.put("file_from", record.getPriority());
                values.put("file_modify_time", record.getTime());
                this.resolver.insert(ShareFileColumns.SHARE_FILE_URI, values);
            }

            cursor.close();
        }

    }

    public final void deleteWhere(String selection) {
        // Raw selection with no bound arguments; removeWhere below issues the same delete.
        this.resolver.delete(ShareFileColumns.SHARE_FILE_URI, selection, null);
    }

    public final void removeWhere(String selection) {
        this.resolver.delete(ShareFileColumns.SHARE_FILE_URI, selection, null);
    }

    public final String findPathByName(String fileName) {
        String filePath = null;
        // A null fileName is bound as the text "null" by String.valueOf; the first matching row's
        // path is returned, or null when none match.
        Cursor cursor = this.resolver.query(ShareFileColumns.SHARE_FILE_URI, new String[]{"file_path"}, "file_name=?", new String[]{String.valueOf(fileName)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                filePath = cursor.getString(0);
            }

            cursor.close();
        }

        return filePath;
    }
}
