/*
 * Persists transfer records in FtRecordColumns.FT_RECORD_URI, mapping FileRecord fields to eleven
 * columns and back. insert and both update methods write the same column set, and query and
 * findByPath read it back the same way, plus _id. saveOrUpdate chooses between insert and
 * updateByPath by first calling findByPath, so file_path acts as the key there, while updateByName
 * matches on file_name and delete on the row id. The device_name column holds the sending device's
 * MAC, not its name.
 */
package com.branelia.wallsync.data.dao.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.branelia.wallsync.data.dao.FileTransferDao;
import com.branelia.wallsync.data.database.FtRecordColumns;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.ArrayList;
import java.util.List;

public final class FileTransferDaoImpl implements FileTransferDao {
    private ContentResolver resolver;

    public FileTransferDaoImpl(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public final int countByType(int fileType) {
        // An empty projection is passed only to count rows; a null cursor counts as 0.
        Cursor cursor = this.resolver.query(FtRecordColumns.FT_RECORD_URI, new String[0], "file_type=" + fileType, null, null);
        if (cursor != null) {
            int count = cursor.getCount();
            cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    public final List query(String selection) {
        // Rows come newest first by the time column; a null cursor gives an empty list.
        Cursor cursor = this.resolver.query(FtRecordColumns.FT_RECORD_URI, null, selection, null, "time DESC");
        ArrayList list = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                FileRecord record = new FileRecord();
                DeviceInfo device = new DeviceInfo();
                // Only the MAC of fromDevice is restored; the other DeviceInfo fields stay at
                // their defaults.
                device.setMac(cursor.getString(cursor.getColumnIndex("device_name")));
                record.setFromDevice(device);
                record.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                record.setSoftwareName(cursor.getString(cursor.getColumnIndex("software_name")));
                record.setState(cursor.getInt(cursor.getColumnIndex("trans_state")));
                record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                record.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
                record.setReceiveSize(cursor.getLong(cursor.getColumnIndex("receive_size")));
                record.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                record.setIsShare(cursor.getInt(cursor.getColumnIndex("is_share")));
                record.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                record.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
                list.add(record);
            }

            cursor.close();
        }

        return list;
    }

    /**
     * A null record is ignored. On success the new row id from the returned URI is written back
     * with record.setId, so a later delete(record) can find the row.
     */
    public final void insert(FileRecord record) {
        ContentValues values = new ContentValues();
        if (record != null) {
            // Without a fromDevice, no device_name value is written for the row.
            if (record.getFromDevice() != null) {
                values.put("device_name", record.getFromDevice().getMac());
            }

            values.put("software_name", record.getSoftwareName());
            values.put("file_name", record.getFileName());
            values.put("trans_state", record.getState());
            values.put("time", record.getTime());
            values.put("file_size", record.getFileSize());
            values.put("file_url", record.getFileUrl());
            values.put("receive_size", record.getReceiveSize());
            values.put("is_share", record.getIsShare());
            values.put("file_type", record.getFileType());
            values.put("file_path", record.getFilePath());
            Uri uri = this.resolver.insert(FtRecordColumns.FT_RECORD_URI, values);
            if (uri != null) {
                record.setId(Integer.parseInt(uri.getLastPathSegment()));
            }
        }
    }

    /**
     * Rewrites every row whose file_path equals the record's; when fromDevice is null the stored
     * device_name is kept, since it is absent from the values. The record's id is not changed.
     */
    public final void updateByPath(FileRecord record) {
        ContentValues values = new ContentValues();
        if (record.getFromDevice() != null) {
            values.put("device_name", record.getFromDevice().getMac());
        }

        values.put("software_name", record.getSoftwareName());
        values.put("file_name", record.getFileName());
        values.put("trans_state", record.getState());
        values.put("time", record.getTime());
        values.put("file_size", record.getFileSize());
        values.put("file_url", record.getFileUrl());
        values.put("receive_size", record.getReceiveSize());
        values.put("is_share", record.getIsShare());
        values.put("file_type", record.getFileType());
        values.put("file_path", record.getFilePath());
        this.resolver.update(FtRecordColumns.FT_RECORD_URI, values, "file_path=?", new String[]{String.valueOf(record.getFilePath())});
    }

    /**
     * deleteWhere and removeWhere issue the same delete with a raw selection and no bound
     * arguments.
     */
    public final void deleteWhere(String selection) {
        this.resolver.delete(FtRecordColumns.FT_RECORD_URI, selection, null);
    }

    /**
     * If no row has the record's path, insert runs and sets the record's id; otherwise
     * updateByPath rewrites that row and the record's id stays as it was. The same object is
     * returned, or null for a null record.
     */
    public final FileRecord saveOrUpdate(FileRecord record) {
        if (record != null) {
            if (this.findByPath(record.getFilePath()) == null) {
                this.insert(record);
            } else {
                this.updateByPath(record);
            }
        }

        return record;
    }

    public final void removeWhere(String selection) {
        this.resolver.delete(FtRecordColumns.FT_RECORD_URI, selection, null);
    }

    /**
     * Only the first row is read, so with several rows on one path the one returned depends on the
     * provider's order; null when none match. A null path is bound as the text "null".
     */
    public final FileRecord findByPath(String filePath) {
        FileRecord record = null;
        Cursor cursor = this.resolver.query(FtRecordColumns.FT_RECORD_URI, null, "file_path=?", new String[]{String.valueOf(filePath)}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                record = new FileRecord();
                DeviceInfo device = new DeviceInfo();
                device.setMac(cursor.getString(cursor.getColumnIndex("device_name")));
                record.setFromDevice(device);
                record.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                record.setSoftwareName(cursor.getString(cursor.getColumnIndex("software_name")));
                record.setState(cursor.getInt(cursor.getColumnIndex("trans_state")));
                record.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                record.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                record.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
                record.setReceiveSize(cursor.getLong(cursor.getColumnIndex("receive_size")));
                record.setFileUrl(cursor.getString(cursor.getColumnIndex("file_url")));
                record.setIsShare(cursor.getInt(cursor.getColumnIndex("is_share")));
                record.setFileType(cursor.getInt(cursor.getColumnIndex("file_type")));
                record.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
            }

            cursor.close();
        }

        return record;
    }

    /**
     * Every row with the same file_name is rewritten, file_path included, so rows for different
     * paths that share a name all end up with this record's values.
     */
    public final void updateByName(FileRecord record) {
        ContentValues values = new ContentValues();
        if (record.getFromDevice() != null) {
            values.put("device_name", record.getFromDevice().getMac());
        }

        values.put("software_name", record.getSoftwareName());
        values.put("file_name", record.getFileName());
        values.put("trans_state", record.getState());
        values.put("time", record.getTime());
        values.put("file_size", record.getFileSize());
        values.put("file_url", record.getFileUrl());
        values.put("receive_size", record.getReceiveSize());
        values.put("is_share", record.getIsShare());
        values.put("file_type", record.getFileType());
        values.put("file_path", record.getFilePath());
        this.resolver.update(FtRecordColumns.FT_RECORD_URI, values, "file_name=?", new String[]{record.getFileName()});
    }

    /**
     * Deletes the row of this record, picked by its id.
     */
    public final void delete(FileRecord record) {
        // The id comes from record.getId(), set by insert or read by query and findByPath; the
        // provider's delete count is discarded.
        this.resolver.delete(FtRecordColumns.FT_RECORD_URI, "_id=?", new String[]{String.valueOf(record.getId())});
    }
}
