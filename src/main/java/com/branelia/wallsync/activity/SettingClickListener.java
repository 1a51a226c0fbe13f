/*
 * Dispatches clicks on the settings screen by view id. It opens the feedback or recommendation
 * screen, switches between the basic and advanced panes, toggles the service, or saves the device
 * name; other ids do nothing.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.AppUtils;

final class SettingClickListener implements View.OnClickListener{
    private SettingClickListener(SettingActivity settingActivity) {
        super();
        outer = settingActivity;
    }

    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn2Feedback: //意见反馈
            {
                Intent intent = new Intent(outer, FeedbackActivity.class);
                outer.startActivity(intent);
                break;
            }

            case R.id.btnBasic: //基本设置
                outer.showBasicArea();
                break;

            case R.id.btnAdvanced: //拓展设置
                outer.showAdvancedArea();
                break;

            case R.id.btnComplete: //保存设备名称
                // A name that is empty after trimming is replaced with Build.MODEL, so the saved
                // name is then taken from the device model.
                if(outer.setNameEdit.getText().toString().trim().equals(""))
                {
                    outer.setNameEdit.setText(Build.MODEL);
                }
                // The trimmed name is saved and copied into AppUtils.deviceName.
                PreferenceManager.getDefaultSharedPreferences(outer).edit().putString("com.branelia.ws.dn", outer.setNameEdit.getText().toString().trim()).commit();
                // Both the stored preference and AppUtils.deviceName get the same trimmed text, so
                // later reads agree with what was saved.
                AppUtils.deviceName = outer.setNameEdit.getText().toString().trim();
                outer.showToastRes(R.string.footer_name_modify_ok);
                break;

            case R.id.imgOn_Off: //开关按键
                outer.toggleService();
                break;

            case R.id.btnVisit:
            {
                Intent intent = new Intent(outer, HotRecommendActivity.class);
                outer.startActivity(intent);
                break;
            }
        }
    }

    final SettingActivity outer;

    /**
     * Package-visible entry point that only delegates to the private constructor.
     */
    SettingClickListener(SettingActivity settingActivity,byte marker) {
        this(settingActivity);
    }
}
