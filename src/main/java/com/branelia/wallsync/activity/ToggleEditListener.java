/*
 * Toggles select mode in FileListActivity2 depending on whether optArea is gone. Entering hides
 * and disables the footer, clears allSelected, and unchecks and empties the selection; leaving
 * restores the footer. Both paths refresh fileAdapter.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.transfer.FileRecord;

import java.util.Iterator;

final class ToggleEditListener implements View.OnClickListener {

    final FileListActivity2 activity;

    ToggleEditListener(FileListActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // optArea visibility acts as the mode flag: GONE means select mode is currently off.
        if (this.activity.optArea.getVisibility() == View.GONE) {
            this.activity.enterSelectMode();
            this.activity.footer.setVisibility(View.GONE);
            this.activity.footerEnabled = false;
            this.activity.allSelected = false;
            if (this.activity.selectedFiles != null) {
                // The records' own flags are reset first, because clearing the list alone would
                // leave each record's checked flag set.
                Iterator iterator = this.activity.selectedFiles.iterator();

                while (iterator.hasNext()) {
                    FileRecord file = (FileRecord) iterator.next();
                    file.setChecked(false);
                }

                this.activity.selectedFiles.clear();
            }

            this.activity.fileAdapter.notifyDataSetChanged();
        } else {
            this.activity.exitSelectMode();
            this.activity.footer.setVisibility(View.VISIBLE);
            this.activity.footerEnabled = true;
            this.activity.fileAdapter.notifyDataSetChanged();
        }

    }
}
