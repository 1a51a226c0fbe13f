/*
 * Persists file transfer records, found or updated by file path or by name, with insert-or-update
 * and deletes by selection or by record.
 */
package com.branelia.wallsync.data.dao;

import com.branelia.wallsync.transfer.FileRecord;

import java.util.List;

public interface FileTransferDao {
    int countByType(int fileType);

    List query(String selection);

    void insert(FileRecord record);

    void updateByPath(FileRecord record);

    void deleteWhere(String selection);

    FileRecord saveOrUpdate(FileRecord record);

    void removeWhere(String selection);

    FileRecord findByPath(String filePath);

    void updateByName(FileRecord record);

    void delete(FileRecord record);
}
