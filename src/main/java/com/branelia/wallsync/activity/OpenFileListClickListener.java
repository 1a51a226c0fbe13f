/*
 * Opens FileListActivity1 on click, passing the adapter's activity source, this listener's
 * DownloadProgress and the activity's device as extras under fixed keys.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

import com.branelia.wallsync.transfer.DownloadProgress;

final class OpenFileListClickListener implements View.OnClickListener {

    final FileCategory2Adapter panel;

    /**
     * Each listener is bound to one DownloadProgress at construction and sends it under the extra
     * key fileCategory.
     */
    private final DownloadProgress fileCategory;

    OpenFileListClickListener(FileCategory2Adapter panel, DownloadProgress file) {
        this.panel = panel;
        this.fileCategory = file;
    }

    @Override
    public final void onClick(View v) {
        //列表
        Intent intentList = new Intent(panel.activity, FileListActivity1.class);
        intentList.putExtra("com.branelia.file.source", panel.activity.source);
        intentList.putExtra("fileCategory", fileCategory);
        intentList.putExtra("device", panel.activity.device);
        panel.activity.startActivity(intentList);

    }
}
