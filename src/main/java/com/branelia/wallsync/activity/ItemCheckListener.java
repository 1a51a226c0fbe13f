/*
 * Handles the checkbox of a FileListAdapter2 row. It adds the row's record to the activity's
 * selectedFiles or removes it, recomputes the sharing flag, and sets the share button text to
 * share or cancel to match.
 */
package com.branelia.wallsync.activity;

import android.view.View;
import android.widget.CheckBox;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.Iterator;

final class ItemCheckListener implements View.OnClickListener {
    /**
     * Position captured when the row was bound; each click looks the record up again in
     * adapter.items.
     */
    private final int position;
    final FileListAdapter2 adapter;

    ItemCheckListener(FileListAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (view instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) view;
            // Checking adds the record even when it is already present, while unchecking removes a
            // single occurrence.
            if (checkBox.isChecked()) {
                this.adapter.activity.selectedFiles.add((FileRecord) this.adapter.items
                        .get(this.position));
            } else {
                this.adapter.activity.selectedFiles.remove(this.adapter.items
                        .get(this.position));
            }
            // sharing is true when any selected record has isShare 0 or when nothing is selected,
            // so only an all-shared selection shows cancel. For example, isShare values 1 and 0
            // give share, while 1 and 1 give cancel.
            Iterator iterator = this.adapter.activity.selectedFiles.iterator();
            while (iterator.hasNext()) {
                FileRecord selected = (FileRecord) iterator.next();
                if (selected.getIsShare() == 0) {
                    this.adapter.activity.sharing = true;
                    break;
                } else {
                    this.adapter.activity.sharing = false;
                }
            }
            if (this.adapter.activity.selectedFiles.isEmpty()) {
                this.adapter.activity.sharing = true;
            }
            if (this.adapter.activity.sharing) {
                this.adapter.activity.shareText.setText(R.string.share);
            } else {
                this.adapter.activity.shareText.setText(R.string.cancel);
            }
        }
    }
}
