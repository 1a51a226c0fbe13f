/*
 * Holds one shared ContentResolver and one instance of each of four DAOs, all in static fields, so
 * init(Context) must run before anything reads them. getInstance throws until init has stored a
 * resolver, while the four getters return null until then.
 */
package com.branelia.wallsync.data.dao;

import android.content.ContentResolver;
import android.content.Context;

import com.branelia.wallsync.data.dao.impl.DeviceDaoImpl;
import com.branelia.wallsync.data.dao.impl.FileRecordDaoImpl;
import com.branelia.wallsync.data.dao.impl.FileTransferDaoImpl;
import com.branelia.wallsync.data.dao.impl.MediaDaoImpl;

public final class DaoFactory {
    private static DaoFactory instance;
    private static ContentResolver resolver = null;
    private static FileTransferDao fileTransferDao;
    private static DeviceDao deviceDao;
    private static MediaDao mediaDao;
    private static FileRecordDao fileRecordDao;

    private DaoFactory() {
    }

    /**
     * The check is on resolver, not instance: instance is created in the static block at class
     * load but is only handed out after init.
     */
    public static DaoFactory getInstance() {
        if (resolver == null) {
            throw new IllegalArgumentException("DAOFactory no initial,please use the Init method initialization");
        } else {
            return instance;
        }
    }

    static {
        instance = new DaoFactory();
        resolver = null;
    }

    /**
     * Each call replaces the resolver and all four DAOs; DAOs fetched earlier keep working against
     * the old resolver.
     */
    public static void init(Context context) {
        resolver = context.getContentResolver();
        fileTransferDao = new FileTransferDaoImpl(resolver);
        deviceDao = new DeviceDaoImpl(resolver);
        mediaDao = new MediaDaoImpl(resolver);
        fileRecordDao = new FileRecordDaoImpl(resolver);
    }

    public static FileTransferDao getFileTransferDao() {
        return fileTransferDao;
    }

    public static DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public static MediaDao getMediaDao() {
        return mediaDao;
    }

    public static FileRecordDao getFileRecordDao() {
        return fileRecordDao;
    }
}
