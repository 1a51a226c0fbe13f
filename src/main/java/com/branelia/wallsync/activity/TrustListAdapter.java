/*
 * Shows the trusted devices on the settings screen, each row with an icon, name, IP and delete
 * button. Rows are reused through a TrustViewHolder kept as the view tag. Each bind attaches a
 * TrustDeleteListener for that row's device, which deletes it and makes the activity reload the
 * list.
 */
package com.branelia.wallsync.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

final class TrustListAdapter extends BaseAdapter {

    private TrustListAdapter(SettingActivity settingActivity) {
        super();
        // Starts with an empty list, so getCount is 0 before setItems is called.
        items = new ArrayList();
        outer = settingActivity;
    }

    /**
     * Keeps the caller's list itself, not a copy; the view redraws only after
     * notifyDataSetChanged.
     */
    public final void setItems(List list) {
        items = list;
    }

    public final int getCount() {
        int i;
        if (items != null)
            i = items.size();
        else
            i = 0;
        return i;
    }

    /**
     * With no list it returns the position boxed as an Integer, not null.
     */
    public final Object getItem(int i) {
        Object item;
        if (items != null)
            item = items.get(i);
        else
            item = Integer.valueOf(i);
        return item;
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        TrustViewHolder trustviewholder;
        // A row is inflated and its views looked up only when no recycled view is given; otherwise
        // the holder comes from the tag.
        if (view == null) {
            trustviewholder = new TrustViewHolder(outer, (byte) 0);
            view = outer.getLayoutInflater().inflate(R.layout.trust_list_item, null);
            trustviewholder.iconView = (ImageView) view.findViewById(R.id.imgDeviceIcon);
            trustviewholder.nameView = (TextView) view.findViewById(R.id.txtDeviceName);
            trustviewholder.ipView = (TextView)view.findViewById(R.id.txtDeviceIP);
            trustviewholder.deleteButton = (Button)view.findViewById(R.id.btn_del);
            view.setTag(trustviewholder);
        } else {
            trustviewholder = (TrustViewHolder) view.getTag();
        }
        DeviceInfo deviceinfo = (DeviceInfo)items.get(i);
        // Type 1 gets the Android icon. Any other type gets the PC icon, as a new row shows, so a
        // recycled row never keeps the icon of the device it showed before.
        if(deviceinfo.getType()==1)
        {
            trustviewholder.iconView.setImageResource(R.drawable.ad_icon);
        }
        else
        {
            trustviewholder.iconView.setImageResource(R.drawable.pc_icon);
        }
        trustviewholder.nameView.setText(deviceinfo.getDeviceName());
        trustviewholder.ipView.setText(deviceinfo.getIp());
        // A new listener is set on every bind, so a recycled row's button deletes the device it
        // now shows, not the one it showed before.
        trustviewholder.deleteButton.setOnClickListener(new TrustDeleteListener(this, deviceinfo));
        return view;
    }

    final SettingActivity outer;
    private List items;

    /**
     * Package-visible entry point that only delegates to the private constructor.
     */
    TrustListAdapter(SettingActivity settingActivity,byte marker) {
        this(settingActivity);
    }
}
