/*
 * Holds one row's icon, name and size views plus the given FileCategoryActivity2; the view fields
 * start null until assigned.
 */
package com.branelia.wallsync.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class FileItemHolder {

    FileItemHolder(FileCategoryActivity2 activity) {
        this.activity = activity;
    }

    final FileCategoryActivity2 activity;

    ImageView iconView;
    TextView nameView;
    TextView sizeView;
}
