/*
 * Counts, lists, adds and deletes shared-file records, and looks up a stored path from a file
 * name.
 */
package com.branelia.wallsync.data.dao;

import com.branelia.wallsync.transfer.FileRecord;

import java.util.List;

public interface FileRecordDao {
    int countByType(int fileType);

    List query(String selection);

    void insert(FileRecord record);

    void deleteWhere(String selection);

    void removeWhere(String selection);

    String findPathByName(String fileName);
}
