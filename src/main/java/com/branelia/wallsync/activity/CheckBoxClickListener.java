/*
 * Keeps the activity's selectedFiles list in step with a row's check box, then derives the sharing
 * flag and the share button text from the whole selection. The flag ends true when any selected
 * record has isShare 0 or when the selection is empty. It ends false only when every selected
 * record has a nonzero isShare.
 */
package com.branelia.wallsync.activity;

import android.view.View;
import android.widget.CheckBox;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.FileRecord;

import java.util.ArrayList;

/**
 * Class CheckBoxClickListener listens to the event when check box(on the right side of the file icon) is clicked. 
 */
final class CheckBoxClickListener implements View.OnClickListener {

    final FileListAdapter adapter;
    private final FileRecord file;

    CheckBoxClickListener(FileListAdapter adapter, FileRecord file) {
        this.adapter = adapter;
        this.file = file;
    }

    @Override
    public final void onClick(View view) {
        // A check box has already toggled when its click listener runs, so this is the new state.
        boolean isChecked = ((CheckBox) view).isChecked();
        if (isChecked) {
            this.adapter.activity.selectedFiles.add(this.file);
        } else {
            this.adapter.activity.selectedFiles.remove(this.file);
        }

        // Example: for a selection whose isShare values are 1 then 0, the first pass sets false,
        // the second sets true and stops. For 1 then 1, both passes set false.
        for (FileRecord fileRecord : (ArrayList<FileRecord>) this.adapter.activity.selectedFiles) {
            if (fileRecord.getIsShare() == 0) {
                this.adapter.activity.sharing = true;
                break;
            } else {
                this.adapter.activity.sharing = false;
            }
        }

        if (this.adapter.activity.selectedFiles.isEmpty()) {
            this.adapter.activity.sharing = true;
        }

        // Sharing true shows the share text; false shows the cancel text.
        if (this.adapter.activity.sharing) {
            this.adapter.activity.shareText.setText(R.string.share);
        } else {
            this.adapter.activity.shareText.setText(R.string.cancel);
        }
    }
}
