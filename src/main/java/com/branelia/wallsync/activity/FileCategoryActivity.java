/*
 * Shows a grid of file categories for either the local device or a remote one, chosen by the
 * "com.branelia.file.source" extra, which defaults to local. Broadcast receivers for category
 * changes and media mount events are registered in onResume and released in onPause. For the local
 * source each resume reloads category counts, and back needs two presses: the first sets
 * backPressed and posts handler message 0 after 3 s, and the second closes all activities and
 * reports exit and usage statistics. For the remote source each resume sends a client-info message
 * to the device's IP and posts handler message 1 after 3 s.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net2.NetworkManager;
import com.branelia.wallsync.protocol.ClientInfoMessage;
import com.branelia.wallsync.transfer.DeviceInfo;
import com.branelia.wallsync.transfer.EventType;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileCategoryActivity extends BaseActivity {
    private ImageView helpImage;
    FileCategoryAdapter adapter;
    boolean backPressed;
    String source;
    DeviceInfo device;
    Handler handler = new FileCategoryHandler(this);
    View placeholderView;
    private GridView gridView;
    private LocalFileChangeReceiver mediaReceiver;
    private FileCategoryChangeReceiver2 changeReceiver;

    /**
     * Clears the flag set by the first back press, so the next press again shows the toast instead
     * of exiting.
     */
    static void resetBackPressed(FileCategoryActivity activity) {
        activity.backPressed = false;
    }

    /**
     * Copies the list returned by refreshCategoryCounts(true) into a new ArrayList before giving
     * it to the adapter, then redraws the grid.
     */
    final void reloadCategories() {
        ArrayList categories = new ArrayList<>(AppUtils.refreshCategoryCounts(true));
        adapter.setCategories(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty extra falls back to "local_file". A value that is neither local nor
        // remote shows the grid, but onResume then neither reloads nor sends anything.
        source = getIntent().getStringExtra("com.branelia.file.source");
        if (TextUtils.isEmpty(source)) {
            source = "local_file";
        }
        setCategory(source);
        // Optional for the local source; when present, its device name replaces the default title.
        // The remote source reads its IP in onResume.
        device = (DeviceInfo)getIntent().getSerializableExtra("device");
        setContentView(R.layout.file_category);
        setTitleRes(R.string.local_device_file);
        if (device != null) {
            setTitleText(device.getDeviceName());
        }
        helpImage = findImageView(R.id.imgHelp);
        if ("local_file".equals(source)) {
            // The help image is shown only for the local source.
            helpImage.setVisibility(View.VISIBLE);
            helpImage.setOnClickListener(new FileCategoryGuideListener(this));
            // The delayed message 2 is posted only when the application reports it is initialized.
            if (getWsApplication().isInitialized()) {
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        }
        gridView = findFileGrid();
        adapter = new FileCategoryAdapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Back is intercepted only for the local source; for any other source it goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && "local_file".equals(source)) {
            // First press: set the flag, show the toast and schedule message 0 for 3000 ms later.
            // A second press while the flag is still set takes the exit branch.
            if (!backPressed) {
                backPressed = true;
                showToastRes(R.string.agin_back);
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                cancelToast();
                getWsApplication().finishAllActivities();
                ApiClient.getInstance().sendStats(EventType.NORMAL_EXIT, null);
                com.umeng.Analytics.logEvent(this, EventType.NORMAL_EXIT.getLabel());
                // endTime is set before the USE_TIME report and before getElapsedSeconds is read
                // for the "usingtime" parameter.
                AppUtils.endTime = System.currentTimeMillis();
                ApiClient.getInstance().sendStats(EventType.USE_TIME, null);
                Map<String, String> params = new HashMap<>();
                params.put("usingtime", String.valueOf(AppUtils.getElapsedSeconds()));
                com.umeng.Analytics.logEvent(this, EventType.USE_TIME.getLabel(), params);
            }

            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each receiver is unregistered and its field set to null, so onResume registers it again
        // exactly once; the null checks there stop duplicate registration.
        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
            changeReceiver = null;
        }

        if (mediaReceiver != null) {
            unregisterReceiver(mediaReceiver);
            mediaReceiver = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter;
        if (changeReceiver == null) {
            changeReceiver = new FileCategoryChangeReceiver2(this, (byte) 0);
            filter = new IntentFilter("com.branelia.filecategory.changed");
            registerReceiver(changeReceiver, filter);
        }

        if (mediaReceiver == null) {
            mediaReceiver = new LocalFileChangeReceiver(this, (byte) 0);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file URI, and a filter declaring no data scheme would not
            // match intents that have data, so these actions need the "file" scheme.
            intentFilter.addDataScheme("file");
            registerReceiver(mediaReceiver, intentFilter);
        }

        if ("local_file".equals(source)) {
            // Reloading on every resume picks up category changes made while the screen was away.
            reloadCategories();
        } else if ("remote_file".equals(source)) {
            ClientInfoMessage message = new ClientInfoMessage();
            message.setJson(new JSONObject());

            try {
                // If the host cannot be resolved, the exception is printed and the message is
                // still filled in and enqueued without this address being set.
                message.setAddress(InetAddress.getByName(device.getIp()));
            } catch (UnknownHostException exception) {
                exception.printStackTrace();
            }

            try {
                // A failure while adding fields is printed, and the possibly partial message is
                // enqueued anyway.
                message.putIntField(0x0, 1);
                message.putIntField(0x4, 1200);
                message.putIntField(0x1, 1);
                message.putStringField(0x10, Build.VERSION.RELEASE);
                message.putStringField(0x2, AppUtils.deviceId);
                message.putStringField(0x3, AppUtils.deviceName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NetworkManager.getInstance().getSender().enqueue(message);
            // Posted on every resume of the remote view, after the message has been queued.
            handler.sendEmptyMessageDelayed(1, 3000);
        }

    }
}
