/*
 * Handles a click on one row's check box. It sets the record's checked flag and adds the record
 * to, or removes it from, activity.selectedFiles. It then derives activity.isShare and the share
 * button text from the whole selection.
 */
package com.branelia.wallsync.activity;

import android.view.View;
import android.widget.CheckBox;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.FileRecord;


final class ItemCheckListener2 implements View.OnClickListener {
	ItemCheckListener2(FileListAdapter3 adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(View v) {
        // Clicks from views other than a CheckBox are ignored.
        if (v instanceof CheckBox) {
            final boolean checked = ((CheckBox)v).isChecked();
            if (checked) {
                ((FileRecord)adapter.items.get(position - 1)).setChecked(true);
                adapter.activity.selectedFiles.add((FileRecord)adapter.items.get(position - 1));
            } else {
                ((FileRecord)adapter.items.get(position - 1)).setChecked(false);
                adapter.activity.selectedFiles.remove(adapter.items.get(position - 1));
                // Unchecking any row clears allSelected and redraws, so the select-all header
                // shows as unselected.
                adapter.activity.allSelected = false;
                adapter.activity.fileAdapter.notifyDataSetChanged();
            }
            
            // isShare ends true if any selected record has isShare 0, and false if none do. For
            // example, [shared, unshared] sets false, then true, then breaks. An empty selection
            // also ends true, through the check below.
            for (FileRecord vo: adapter.activity.selectedFiles) {
                if (vo.getIsShare() == 0) {
                    adapter.activity.isShare = true;
                    break;
                }
                adapter.activity.isShare = false;
            }
            if (adapter.activity.selectedFiles.isEmpty()) {
                adapter.activity.isShare = true;
            }
            
            if (adapter.activity.isShare) {
                adapter.activity.shareText.setText(R.string.share);
            } else {
                adapter.activity.shareText.setText(R.string.cancel);
            }
        }
	}
	
	final FileListAdapter3 adapter;
	private final int position;
}
