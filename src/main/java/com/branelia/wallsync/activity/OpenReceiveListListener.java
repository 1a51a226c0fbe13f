package com.branelia.wallsync.activity;

import android.content.Intent;
import android.view.View;

/**
 * Listener for opening the list of receivers.
 * Launches ReceiveDeviceListActivity with selected files.
 */
final class OpenReceiveListListener implements View.OnClickListener {

    final FileListActivity1 activity;

    OpenReceiveListListener(FileListActivity1 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        // Only proceed if files are selected
        if (!activity.isSelectionEmpty()) {

            // Nothing happens with an empty selection. selectedFiles is passed as the frlist
            // extra.
            Intent intent = new Intent(activity, ReceiveDeviceListActivity.class);

            // Pass selected files to next activity
            intent.putExtra("frlist", activity.selectedFiles);

            // Request code 100 identifies this result when it returns to the activity.
            activity.startActivityForResult(intent, 100);
        }
    }
}
