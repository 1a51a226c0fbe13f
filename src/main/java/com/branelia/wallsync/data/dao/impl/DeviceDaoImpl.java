/*
 * Maps DeviceInfo objects to and from rows of WhiteListColumns.WHITE_LIST_URI through the
 * ContentResolver given at construction. Each method makes a single provider call: delete by _id,
 * insert of five columns, and a query that turns every returned row into a new DeviceInfo.
 */
package com.branelia.wallsync.data.dao.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.branelia.wallsync.data.dao.DeviceDao;
import com.branelia.wallsync.data.database.WhiteListColumns;
import com.branelia.wallsync.transfer.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public final class DeviceDaoImpl implements DeviceDao {
    private ContentResolver resolver;

    public DeviceDaoImpl(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns the number of rows the provider reports deleted; the id is passed as a bound
     * argument, so 7 becomes "7".
     */
    public final int delete(int id) {
        return this.resolver.delete(WhiteListColumns.WHITE_LIST_URI, "_id=?", new String[]{id + ""});
    }

    /**
     * The MAC is stored in user_id, the UUID in pk and the type (1 Android, 2 PC) in device_type.
     * query reads them back the same way. Returns the new row id, or 0 when the provider returns no
     * URI.
     */
    public final int insert(DeviceInfo device) {
        ContentValues values = new ContentValues();
        values.put("device_name", device.getDeviceName());
        values.put("ip", device.getIp());
        values.put("user_id", device.getMac());
        values.put("pk", device.getUuid());
        values.put("device_type", device.getType());
        // The returned URI ends with the new row id, so a URI ending in /12 yields 12; a last
        // segment that is not a number makes parseInt throw NumberFormatException.
        Uri uri = this.resolver.insert(WhiteListColumns.WHITE_LIST_URI, values);
        if (uri != null) {
            String lastPathSegment = uri.getLastPathSegment();
            if (lastPathSegment != null) {
                return Integer.parseInt(lastPathSegment);
            }
        }

        return 0;
    }

    public final List query(String selection) {
        // A null projection returns every column; the selection is passed as given with no bound
        // arguments, and a null cursor gives an empty list.
        Cursor cursor = this.resolver.query(WhiteListColumns.WHITE_LIST_URI, null, selection, null, null);
        ArrayList list = new ArrayList();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                DeviceInfo device = new DeviceInfo();
                device.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
                device.setIp(cursor.getString(cursor.getColumnIndex("ip")));
                // _id is read back as the device id, which insert never writes itself.
                device.setDeviceId(cursor.getInt(cursor.getColumnIndex("_id")));
                device.setMac(cursor.getString(cursor.getColumnIndex("user_id")));
                device.setUuid(cursor.getString(cursor.getColumnIndex("pk")));
                device.setType(cursor.getInt(cursor.getColumnIndex("device_type")));
                list.add(device);
            }

            cursor.close();
        }

        return list;
    }
}
