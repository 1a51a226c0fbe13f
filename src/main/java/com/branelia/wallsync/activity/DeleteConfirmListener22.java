/*
 * Carries out a confirmed delete in FileListActivity2, removing each selected record from every
 * place it is kept: the activity list, the shared entry map, transfer and record rows matched by
 * path and by name, the file on disk, its MD5 cache entry, and any network request keyed by its
 * name. For categories 3 to 5 media rows are cleared too. Select mode then ends, the footer comes
 * back and a success toast shows.
 */
package com.branelia.wallsync.activity;

import android.content.DialogInterface;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.files.Md5RecordStore;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.transfer.FileRecord;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.FileDeleter;

import java.util.Iterator;

final class DeleteConfirmListener22 implements DialogInterface.OnClickListener {

    final FileListActivity2 activity;

    DeleteConfirmListener22(FileListActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Iterator<FileRecord> iterator = this.activity.selectedFiles.iterator();
        while (iterator.hasNext()) {
            FileRecord file = iterator.next();
            this.activity.files.remove(file);
            // entryMap is keyed by file name, the same key FileListAdapter2 checks when it decides
            // to show the cancel label.
            AppConfig.entryMap.remove(file.getFileName());
            // Each table is cleared twice, by path through deleteWhere and by name through
            // removeWhere; escape doubles quotes, so a name such as it's reaches the SQL as it''s.
            DaoFactory.getInstance().getFileTransferDao().deleteWhere("file_path='" + escape(file.getFilePath()) + "'");
            DaoFactory.getInstance().getFileTransferDao().removeWhere("file_name='" + escape(file.getFileName()) + "'");
            FileDeleter.deleteFile(file.getFilePath());//删除文件
            DaoFactory.getInstance().getFileRecordDao().deleteWhere("file_path='" + escape(file.getFilePath()) + "'");
            DaoFactory.getInstance().getFileRecordDao().removeWhere("file_name='" + escape(file.getFileName()) + "'");
            Md5RecordStore.deleteCacheFile(file.getFileName());
            NetworkManager.getInstance().cancelRequest(file.getFileName());
        }

        switch (this.activity.category.getTotal()) {
            case 3:
            case 4:
            case 5:
                {
                DaoFactory.getInstance().getMediaDao().deleteFiles(this.activity.selectedFiles);
                break;
            }
            default:
                break;
        }
        this.activity.exitSelectMode();
        // Footer visibility and footerEnabled are restored together, undoing what
        // ToggleEditListener hides and disables when select mode is entered.
        this.activity.footer.setVisibility(View.VISIBLE);
        this.activity.footerEnabled = true;
        this.activity.showToastRes(R.string.delete_success);
    }

    // Doubles single quotes so the value stays inside the quoted SQL literal.
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
