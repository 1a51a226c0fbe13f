/*
 * Ends the FileListActivity given at construction by calling finish on it on every click.
 */
package com.branelia.wallsync.activity;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {

    final FileListActivity activity;

    FinishClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
