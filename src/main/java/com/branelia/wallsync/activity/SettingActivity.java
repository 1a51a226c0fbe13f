/*
 * Settings screen that rebuilds its whole view in onResume. There it inflates the layout, finds
 * views, wires one SettingClickListener to six of them, shows IP and device ID, fills the name box
 * and starts or stops WSService from the stored switch. showBasicArea and showAdvancedArea swap
 * the two panes and their tab highlights, the advanced one reloading the trusted devices.
 * toggleService flips the switch and stores it.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.WSService;
import com.branelia.wallsync.data.dao.DaoFactory;
import com.branelia.wallsync.net.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private ListView trustList;
    private TrustListAdapter trustAdapter;
    private Button feedbackButton;
    private Button visitButton;
    private Button completeButton;
    Button basicButton;
    Button advancedButton;
    ImageView basicImage;
    ImageView advancedImage;
    ImageView serviceImage;
    EditText setNameEdit;
    /**
     * Mirrors the boolean preference com.branelia.sync.on.off, read in onResume with true as the
     * default and flipped by toggleService.
     */
    boolean serviceOn;

    private TextView ipText;
    private TextView idText;
    private SettingClickListener clickListener;

    /**
     * Holds the last device DAO result; reloadTrustList replaces the reference each time.
     */
    private List trustItems = new ArrayList<>();

    View basicArea;
    View advancedArea;

    void showBasicArea() {
        basicArea.setVisibility(View.VISIBLE);
        advancedArea.setVisibility(View.GONE);
        basicImage.setBackgroundResource(R.drawable.blue_line);
        advancedImage.setBackgroundResource(R.drawable.gray_line);
        basicButton.setTextColor(0xFF00AEEF);
        // The selected side's text gets the first color and the other side the second;
        // showAdvancedArea uses the same two values swapped.
        advancedButton.setTextColor(0xFF747474);
    }

    void showAdvancedArea() {
        basicArea.setVisibility(View.GONE);
        advancedArea.setVisibility(View.VISIBLE);
        basicImage.setBackgroundResource(R.drawable.gray_line);
        advancedImage.setBackgroundResource(R.drawable.blue_line);
        basicButton.setTextColor(0xFF747474);
        advancedButton.setTextColor(0xFF00AEEF);
        // The trusted list is queried again each time the advanced pane is shown, so it reflects
        // any DAO changes since the last showing.
        reloadTrustList();
    }

    void toggleService() {
        // The icon is set for the state being switched to, before the flag flips: on shows the off
        // icon, off shows the on icon.
        if (serviceOn) {
            serviceImage.setImageResource(R.drawable.service_off);
        } else {
            serviceImage.setImageResource(R.drawable.service_on);
        }
        serviceOn = !serviceOn;
        // toggleService itself neither starts nor stops WSService; onResume acts on the stored
        // value.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("com.branelia.sync.on.off", serviceOn)
                .commit();
    }

    // Reloads the trusted device list.
    final void reloadTrustList() {
        // trustAdapter is only created in onResume, so this must run after onResume.
        trustItems = DaoFactory.getInstance().getDeviceDao().query(null);
        trustAdapter.setItems(trustItems);
        trustAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // No setup happens here; all view work is in onResume, so it reruns each time the screen
        // comes back.
        super.onCreate(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setContentView(R.layout.setting);
        // A new listener and adapter are made on every resume, replacing the previous ones along
        // with the freshly set layout.
        clickListener = new SettingClickListener(this, (byte) 0);
        trustAdapter = new TrustListAdapter(this, (byte) 0);
        basicArea = findViewById(R.id.areaBasic);
        advancedArea = findViewById(R.id.areaAdvanced);
        feedbackButton = findButton(R.id.btn2Feedback);
        visitButton = findButton(R.id.btnVisit);
        basicButton = findButton(R.id.btnBasic);
        advancedButton = findButton(R.id.btnAdvanced);
        completeButton = findButton(R.id.btnComplete);
        ipText = findTextView(R.id.txtIP);
        idText = findTextView(R.id.txtID);
        basicImage = findImageView(R.id.imgBasic);
        advancedImage = findImageView(R.id.imgAdvanced);
        serviceImage = findImageView(R.id.imgOn_Off);
        trustList = (ListView) findViewById(R.id.trustList);
        setNameEdit = findEditText(R.id.editSetName);

        trustList.setAdapter(trustAdapter);
        feedbackButton.setVisibility(View.VISIBLE);

        feedbackButton.setOnClickListener(clickListener);
        basicButton.setOnClickListener(clickListener);
        visitButton.setOnClickListener(clickListener);
        completeButton.setOnClickListener(clickListener);
        advancedButton.setOnClickListener(clickListener);
        serviceImage.setOnClickListener(clickListener);

        ipText.setText("IP:" + AppUtils.ipAddress);
        idText.setText("ID:" + AppUtils.getDeviceId());

        String deviceName = PreferenceManager.getDefaultSharedPreferences(this).getString("com.branelia.ws.dn", null);
        // A stored name that is null or empty falls back to Build.MODEL.
        if (!TextUtils.isEmpty(deviceName)) {
            setNameEdit.setText(deviceName);
        } else {
            setNameEdit.setText(Build.MODEL);
        }

        // With no stored value the service counts as on, so a first resume starts WSService.
        serviceOn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.branelia.sync.on.off", true);
        if (serviceOn) {
            serviceImage.setImageResource(R.drawable.service_on);

            startService(new Intent(this, WSService.class));
        } else {
            serviceImage.setImageResource(R.drawable.service_off);
            stopService(new Intent(this, WSService.class));

        }
    }

}
