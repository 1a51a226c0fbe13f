/*
 * Deletes, inserts and lists stored devices by id, DeviceInfo or selection string.
 */
package com.branelia.wallsync.data.dao;

import com.branelia.wallsync.transfer.DeviceInfo;

import java.util.List;

public interface DeviceDao {
    int delete(int id);

    int insert(DeviceInfo device);

    List query(String selection);
}
