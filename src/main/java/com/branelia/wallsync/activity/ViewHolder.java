/*
 * Holds the widgets of one file-list row. The adapter's createViewHolder fills the fields right
 * after construction and stores the holder as the row view's tag, so later binds of a reused row
 * skip the lookups.
 */
package com.branelia.wallsync.activity;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class ViewHolder {

    final FileListActivity activity;

    ImageView icon;

    ImageView pointIcon;

    TextView sizeText;

    TextView nameText;

    TextView timeText;

    RelativeLayout deleteArea;

    Button deleteButton;

    Button optButton;

    ProgressBar progressBar;

    CheckBox checkBox;

    private ViewHolder(FileListActivity activity) {
        this.activity = activity;
    }

    ViewHolder(FileListActivity activity, byte marker) {
        this(activity);
    }

}
