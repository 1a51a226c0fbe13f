/*
 * Counts, lists and deletes media files grouped by an integer file type.
 */
package com.branelia.wallsync.data.dao;

import java.util.List;

public interface MediaDao {
    int deleteFiles(List files);

    List queryByType(int fileType);

    int countByType(int fileType);
}
