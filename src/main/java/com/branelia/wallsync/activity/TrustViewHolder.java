/*
 * Caches the icon, name, IP and delete button of one trust list row. TrustListAdapter stores it as
 * the row's tag so reused rows skip the view lookups.
 */
package com.branelia.wallsync.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

final class TrustViewHolder {

    private TrustViewHolder(SettingActivity settingActivity) {
        super();
        outer = settingActivity;
    }

    ImageView iconView;
    TextView nameView;
    TextView ipView;
    Button deleteButton;
    final SettingActivity outer;

    TrustViewHolder(SettingActivity settingActivity,byte marker) {
        this(settingActivity);
    }
}
