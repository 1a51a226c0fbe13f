/*
 * Reads and deletes entries of the platform MediaStore for images, video and audio, chosen by file
 * types 3, 4 and 5. contentUriFor picks the collection and buildSelection the filter; queryByType
 * and countByType share both, so a count matches the length of the list for the same type. Any
 * other type maps to no URI and yields an empty result.
 */
package com.branelia.wallsync.data.dao.impl;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.branelia.wallsync.data.dao.MediaDao;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MediaDaoImpl implements MediaDao {
    private ContentResolver resolver;
    /**
     * queryByType reads by index in this order: 0 name, 1 size, 2 path, 3 modified time.
     */
    private String[] projection = new String[]{"_display_name", "_size", "_data", "date_modified", "_id"};

    public MediaDaoImpl(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns the total rows removed across all records; a record with an unmapped type or a null
     * path adds 0, and a null list returns 0. Each element must be a FileRecord or the cast throws
     * ClassCastException.
     */
    public final int deleteFiles(List files) {
        if (files != null) {
            int deleted = 0;

            for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
                FileRecord record = (FileRecord) iterator.next();
                Uri uri = contentUriFor(record.getFileType());
                deleted += uri != null && record.getFilePath() != null
                        ? this.resolver.delete(uri, "_data=?", new String[]{record.getFilePath()}) : 0;
            }

            return deleted;
        } else {
            return 0;
        }
    }

    public final List queryByType(int fileType) {
        Uri uri = contentUriFor(fileType);
        String selection = buildSelection(fileType);
        Cursor cursor = null;
        if (uri != null) {
            cursor = this.resolver.query(uri, this.projection, selection, null, "date_modified DESC");
        }

        ArrayList list = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileRecord record = new FileRecord();
                record.setFileName(cursor.getString(0));
                record.setFileSize(cursor.getLong(1));
                record.setFilePath(cursor.getString(2));
                // MediaStore keeps date_modified in seconds, so it is scaled to milliseconds: 90
                // becomes 90000.
                record.setTime(cursor.getLong(3) * 1000L);
                // Every listed file gets state 0 and the requested type rather than values read
                // from the provider.
                record.setState(0);
                record.setFileType(fileType);
                list.add(record);
            }

            cursor.close();
        }

        return list;
    }

    public final int countByType(int fileType) {
        Uri uri = contentUriFor(fileType);
        if (uri != null) {
            Cursor cursor = this.resolver.query(uri, new String[]{"_id"}, buildSelection(fileType), null, "date_modified DESC");
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        }

        return 0;
    }

    private static Uri contentUriFor(int fileType) {
        Uri uri;
        switch (fileType) {
            case 3:
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                break;
            case 4:
                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                break;
            case 5:
                uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                break;
            default:
                uri = null;
                break;
        }

        return uri;
    }

    // Excludes the app's own storage folder and, for images and audio, small files.
    private static String buildSelection(int fileType) {
        // The storage folder path is placed inside a LIKE pattern, so every path beginning with it
        // is excluded.
        String selection = "_data not like '" + AppConfig.storageDir + "%'";
        switch (fileType) {
            // Type 5 falls through into the break, so audio must exceed 51200 bytes (50 KiB); type
            // 3, placed last, must exceed 307200 bytes (300 KiB); video and other types get no
            // size limit. For type 5 the result reads "_data not like '<dir>%' and _size>51200".
            case 5:
                selection = selection + " and " + "_size>51200";
            case 4:
            default:
                break;
            case 3:
                selection = selection + " and " + "_size>307200";
        }

        String extra = null;
        if (!TextUtils.isEmpty(extra)) {
            return extra + " and " + selection;
        }

        return selection;
    }
}
