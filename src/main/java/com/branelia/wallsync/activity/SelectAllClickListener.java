/*
 * Toggles select-all on a FileListActivity using its selectAll flag. When the flag is off, every
 * row checkbox is checked, all files are copied into selectedFiles and the selected icon shows.
 * When it is on, every checkbox is cleared, selectedFiles is emptied and the unselected icon
 * shows. Each branch then flips the flag.
 */
package com.branelia.wallsync.activity;

import android.view.View;

import com.branelia.wallsync.R;

final class SelectAllClickListener implements View.OnClickListener {

    final FileListActivity activity;

    SelectAllClickListener(FileListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (!activity.selectAll) {
            // With a null itemList no checkbox changes, yet selectedFiles, the icon and the flag
            // are still updated below.
            if (activity.itemList != null) { //判断控件列表是否为空，以防出现空指针问题
                for (int num = 0; num < activity.itemList.size(); num++) {
                    if (!activity.itemList.get(num).isChecked()) { //如果复选框控件没有被选中

                        activity.itemList.get(num).setChecked(true); //设置控件为选中状态
                    }
                }
            }
            activity.selectAllView.setImageResource(R.drawable.icon_selected);
            // The selection is rebuilt from the whole list, so it matches the checked rows.
            activity.selectedFiles.clear();
            activity.selectedFiles.addAll(activity.files);
            activity.selectAll = true;
        } else {
            if (activity.itemList != null) { //判断控件列表是否为空，以防出现空指针问题
                for (int num = 0; num < activity.itemList.size(); num++) {
                    activity.itemList.get(num).setChecked(false); //设置控件为非选中状态
                }
            }
            activity.selectAllView.setImageResource(R.drawable.icon_no_selected);
            activity.selectedFiles.clear();
            activity.selectAll = false;
        }
    }
}
