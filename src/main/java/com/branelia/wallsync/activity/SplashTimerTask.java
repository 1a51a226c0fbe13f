/*
 * Runs when the splash delay ends, on the Timer's background thread rather than the UI thread. On
 * the first asset run it scans media and copies web resources. It then opens the guide on first
 * launch or the tab screen otherwise, stores a height value in AppUtils.retryCount and finishes
 * the splash.
 */
package com.branelia.wallsync.activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.branelia.wallsync.net.AppUtils;
import com.branelia.wallsync.net.AssetCopier;

import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {
    final IndexActivity outer;

    public final void run() {
        boolean isFirst = PreferenceManager.getDefaultSharedPreferences(outer).getBoolean("isFirst", true);
        int assetVersion = PreferenceManager.getDefaultSharedPreferences(outer).getInt("assetVer", 0);
        Intent intent;
        int viewHeight;
        // An assetVer of 0 or missing means resources were never copied. The flag is set to 1 only
        // when storage was mounted, so a start without storage tries again on the next launch.
        if (assetVersion <= 0) {
            if (AppUtils.isExternalStorageMounted()) {
                AppUtils.scanMediaFiles();
                (new AssetCopier(outer)).copyWebResources();
                PreferenceManager.getDefaultSharedPreferences(outer).edit().putInt("assetVer", 1).commit();
            }
        } else if (AppUtils.isEnabled) {
            Log.i("bobo", (new StringBuilder("assets==========")).append(assetVersion).toString());
        }
        // isFirst is cleared when the guide is chosen, so the guide is shown only once.
        if (isFirst) {
            intent = new Intent(outer, GuideActivity.class);
            PreferenceManager.getDefaultSharedPreferences(outer).edit().putBoolean("isFirst", false).commit();
        } else {
            intent = new Intent(outer, WSTabActivity.class);
        }
        viewHeight = outer.splashImage.getHeight();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        outer.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int statusBarHeight = AppUtils.getStatusBarHeight();
        int screenHeight = displaymetrics.heightPixels;
        // Example: a 1920 px screen, a 1700 px splash image and a 75 px status bar give 1920 -
        // (1700 + 75) = 145.
        AppUtils.retryCount = screenHeight - (viewHeight + statusBarHeight);
        intent.putExtra("com.branelia.file.source", "local_file");
        outer.startActivity(intent);
        outer.finish();
    }

    SplashTimerTask(IndexActivity indexactivity) {
        super();
        outer = indexactivity;
    }
}
