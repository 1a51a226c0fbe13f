/*
 * Closes the owning FileListActivity2 whenever the attached view is clicked, by calling finish on
 * it.
 */
package com.branelia.wallsync.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {

    final FileListActivity2 activity;

    BackClickListener(FileListActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
