/*
 * Lists the devices on the receive screen, each with a checkbox for picking send targets. Its data
 * comes from setDevices, and each row gets a DeviceCheckListener that writes into the activity's
 * selectedDevices, the same collection whose contents decide each checkbox's state.
 */
package com.branelia.wallsync.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.DeviceType;

import java.util.List;

final class DeviceListAdapter extends BaseAdapter {
    private DeviceListAdapter(ReceiveDeviceListActivity receivedevicelistactivity) {
        super();
        outer = receivedevicelistactivity;
    }

    protected final void setDevices(List list) {
        devices = list;
    }

    /**
     * Reports 0 rows until setDevices has supplied a list.
     */
    public final int getCount() {
        int i;
        if (devices != null)
            i = devices.size();
        else
            i = 0;
        return i;
    }

    /**
     * Returns null rather than throwing when no list has been set.
     */
    public final Object getItem(int i) {
        Object item;
        if (devices != null)
            item = devices.get(i);
        else
            item = null;
        return item;
    }

    public final long getItemId(int i) {
        return i;
    }

    public final View getView(final int position, View view, ViewGroup viewgroup) {
        DeviceViewHolder deviceviewholder = new DeviceViewHolder(outer, (byte) 0);
        // A fresh row is inflated on every call and the recycled view argument is overwritten, so
        // no padding, colour or background carries over from an earlier row.
        view = outer.getLayoutInflater().inflate(R.layout.deviceitem, null);
        deviceviewholder.nameView = (TextView) view.findViewById(R.id.deviceName);
        deviceviewholder.checkBox=(CheckBox) view.findViewById(R.id.checkbox);
        view.setTag(deviceviewholder);
        // Reads the same list that getCount measured, so the position is in range for the current
        // list.
        final DeviceInfo device = (DeviceInfo) devices.get(position);
        deviceviewholder.nameView.setText(device.getDeviceName());

        // devices of unknown platform are shown as a plain, non-selectable row
        if(device.getPlatform()==DeviceType.UNKNOW)
        {
            deviceviewholder.checkBox.setVisibility(View.GONE);
            deviceviewholder.nameView.setPadding(20,10,0,10);
            deviceviewholder.nameView.setTextColor(Color.WHITE);
            view.setBackgroundResource(R.color.dc_bg);
        }
        else
        {
            // Rows of known platforms keep the layout's padding, colour and background and only
            // need the checkbox shown.
            deviceviewholder.checkBox.setVisibility(View.VISIBLE);
        }
        // The checked state is restored before the listener is attached, so restoring it does not
        // add or remove the device again. Hidden checkboxes on unknown rows get the same state and
        // listener.
        deviceviewholder.checkBox.setChecked(outer.selectedDevices.contains(device));
        deviceviewholder.checkBox.setOnCheckedChangeListener(new DeviceCheckListener(this, device));
        return view;
    }

    final ReceiveDeviceListActivity outer;
    private List devices;


    /**
     * Package-visible entry point that only delegates to the private constructor.
     */
    DeviceListAdapter(ReceiveDeviceListActivity receivedevicelistactivity, byte marker) {
        this(receivedevicelistactivity);
    }
}
