/*
 * A second file-category grid screen, wired to FileCategory2Adapter, FileCategory2Handler,
 * LocalFileRefreshReceiver and FileCategoryChangeReceiver. The source extra decides the mode and
 * defaults to local. In local mode a help image is shown, counts reload on each resume, and a
 * double back press exits the app with statistics. In remote mode each resume sends a client-info
 * message to the device's IP and posts handler message 1 after 3 s. Receivers live only between
 * onResume and onPause.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.content.IntentFilter;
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

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FileCategoryActivity2 extends BaseActivity {
    FileCategory2Adapter adapter;
    boolean backPressed;
    String source;
    DeviceInfo device;
    Handler handler = new FileCategory2Handler(this);
    View placeholderView;
    GridView gridView;
    private LocalFileRefreshReceiver mediaReceiver;
    private FileCategoryChangeReceiver changeReceiver;
    private ImageView helpImage;

    /**
     * Clears the first-press flag, so a later back press starts the two-press sequence over.
     */
    static void resetBackPressed(FileCategoryActivity2 activity) {
        activity.backPressed = false;
    }

    /**
     * The adapter receives a fresh ArrayList copy of refreshCategoryCounts(true) and is then told
     * to redraw.
     */
    final void reloadCategories() {
        ArrayList categories = new ArrayList<>(AppUtils.refreshCategoryCounts(true));
        adapter.setCategories(categories);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent or empty value becomes "local_file"; any value other than local or remote
        // leaves onResume with nothing to send.
        source = getIntent().getStringExtra("com.branelia.file.source");
        if (TextUtils.isEmpty(source)) {
            source = "local_file";

        }
        setCategory(source);
        // May be null. Its name overrides the title when present, and remote mode needs it because
        // onResume reads device.getIp().
        device = (DeviceInfo) getIntent().getSerializableExtra("device");
        setContentView(R.layout.file_category);
        setTitleRes(R.string.local_device_file);
        if (device != null) {
            setTitleText(device.getDeviceName());
        }
        helpImage = findImageView(R.id.imgHelp);

        if ("local_file".equals(source)) {
            // The help entry exists only for the local source.
            helpImage.setVisibility(View.VISIBLE);
            helpImage.setOnClickListener(new FileCategory2GuideListener(this));
            // Message 2 is scheduled 5000 ms out, and only once the application reports it is
            // initialized.
            if (getWsApplication().isInitialized()) {
                handler.sendEmptyMessageDelayed(2, 5000);
            }
        }

        gridView = findFileGrid();
        adapter = new FileCategory2Adapter(this);
        gridView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Only the back key in local mode is taken over here; other keys, or remote mode, fall
        // through to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && ("local_file".equals(source))) {
            // A first press sets the flag, shows the toast and posts message 0 after 3000 ms. A
            // second press while the flag is set runs the exit branch.
            if (!backPressed) {
                backPressed = true;
                showToastRes(R.string.agin_back);
                handler.sendEmptyMessageDelayed(0, 3000);
            } else {
                cancelToast();
                getWsApplication().finishAllActivities();
                ApiClient.getInstance().sendStats(EventType.NORMAL_EXIT, null);
                com.umeng.Analytics.logEvent(this, EventType.NORMAL_EXIT.getLabel());
                // endTime is stamped before the USE_TIME statistic is sent and before the elapsed
                // seconds are read into "usingtime".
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
        // Unregistering and nulling each field in onPause lets onResume register a single new
        // receiver on return.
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
            changeReceiver = new FileCategoryChangeReceiver(this);
            filter = new IntentFilter("com.branelia.filecategory.changed");
            registerReceiver(changeReceiver, filter);
        }
        if (mediaReceiver == null) {
            mediaReceiver = new LocalFileRefreshReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media mount broadcasts carry a file URI, so the filter must declare the "file"
            // scheme to match them.
            intentFilter.addDataScheme("file");
            registerReceiver(mediaReceiver, intentFilter);
        }

        if ("local_file".equals(source)) {
            // Counts are rebuilt on each resume, so changes made while away appear on return.
            reloadCategories();
        } else if ("remote_file".equals(source)) {
            ClientInfoMessage message = new ClientInfoMessage();
            message.setJson(new JSONObject());

            try {
                // A lookup failure is only printed, and the message is still enqueued without this
                // address.
                message.setAddress(java.net.InetAddress.getByName(device.getIp()));
            } catch (UnknownHostException exception) {
                exception.printStackTrace();
            }

            try {
                // Field errors are printed, and the message is sent even if only some fields were
                // added.
                message.putIntField(0x0, 1);
                message.putIntField(0x4, 1200);
                message.putIntField(0x1, 1);
                message.putStringField(0x10, android.os.Build.VERSION.RELEASE);
                message.putStringField(0x2, AppUtils.deviceId);
                message.putStringField(0x3, AppUtils.deviceName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            NetworkManager.getInstance().getSender().enqueue(message);
            // Posted 3000 ms after each remote resume, once the message is already queued.
            handler.sendEmptyMessageDelayed(1, 3000);
        }

    }
}
