/*
 * Runs the splash screen and the startup work done on launch. onCreate records the launch with
 * analytics, schedules a SplashTimerTask 1500 ms later and makes sure md5.txt exists under the
 * crash directory. It then reports a START event through ApiClient and analytics and marks the
 * application as initialized. Finally it stores the non-Wi-Fi IP address and the screen's scaled
 * density in static fields of AppUtils.
 */
package com.branelia.wallsync.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.branelia.wallsync.R;
import com.branelia.wallsync.net.ApiClient;
import com.branelia.wallsync.net.AppConfig;
import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.transfer.EventType;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

/**
 * app首页, 显示欢迎界面
 */
public class IndexActivity extends BaseActivity {
    ImageView          splashImage;

    /**
     * 加载闪屏页背景
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.umeng.Analytics.onLaunch(this);
        setContentView(R.layout.index);
        Timer timer = new Timer();
        // The task runs on the Timer's own thread after 1.5 s, while the rest of onCreate carries
        // on.
        timer.schedule(new SplashTimerTask(this), 1500);
        File f = new File(AppConfig.crashDir + "md5.txt");
        try {
            if (!f.exists()) {
                // mkdirs creates the crash directory first, because createNewFile fails when the
                // parent is missing. A false return is reported with a toast, and an IOException
                // is only printed.
                f.getParentFile().mkdirs();
                if (!f.createNewFile()) {
                    Toast.makeText(this, "初始化失败", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        //上报启动事件
        ApiClient.getInstance().sendStats(EventType.START, null);
        com.umeng.Analytics.beforeStartEvent();
        com.umeng.Analytics.logEvent(this, EventType.START.getLabel());
        getWsApplication().setInitialized(true); //设置为初始化完成
        // 读取IP地址
        if (AppUtils.isWifiOn()) {
            // The returned address is not kept here; only the other branch assigns
            // AppUtils.ipAddress.
            AppUtils.getWifiIpAddress();
        }else {
            AppUtils.ipAddress = AppUtils.getLocalIpAddress();
        }
        // 读取屏幕密度
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The scaled density is stored in AppUtils.progress.
        AppUtils.progress = metrics.scaledDensity;
        splashImage = (ImageView) findViewById(R.id.index);

    }

}
