/*
 * Main tab screen: on creation it keeps the screen on, starts WSService, builds four tabs that
 * each host an activity and highlights the current one. addTab inflates an indicator with icon and
 * label and uses the resolved label text as the tag. highlightTabs restyles every indicator
 * against the current tab index.
 */
package com.branelia.wallsync.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.branelia.wallsync.R;
import com.branelia.wallsync.WSService;

public class WSTabActivity extends TabActivity {

    TabHost tabHost;
    private LayoutInflater inflater;

    private View addTab(int icon, int name, Class activityClass) {
        View view = inflater.inflate(R.layout.tabitem, null);
        ((ImageView)view.findViewById(R.id.iv_tab_item_icon)).setImageResource(icon);
        ((TextView)view.findViewById(R.id.tv_tab_item_name)).setText(name);
        String tag = getResources().getString(name);
        Intent intent = null;
        // With a null class the intent stays null; since the tag is the resolved label, tabs with
        // equal labels get equal tags.
        if(activityClass != null) intent = new Intent().setClass(this, activityClass);
        TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(view).setContent(intent);
        tabHost.addTab(spec);
        return view;
    }

    public static void highlightTabs(TabHost tabHost) {
        // The tab count is read once before the loop. The current tab gets the pressed background
        // and the rest the plain one, while the label is set white in both branches.
        for(int i=0, count = tabHost.getTabWidget().getChildCount(); i<count; i++) {
            View tabview = tabHost.getTabWidget().getChildAt(i);
            if(tabHost.getCurrentTab() == i) {
                tabview.setBackgroundResource(R.drawable.bg_tab_pressed);
                ((TextView)tabview.findViewById(R.id.tv_tab_item_name)).setTextColor(Color.WHITE);
            } else {
                ((TextView)tabview.findViewById(R.id.tv_tab_item_name)).setTextColor(Color.WHITE);
                tabview.setBackgroundResource(R.drawable.bg_tab);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // WSService is started on every creation, without reading the on/off preference.
        startService(new Intent(this, WSService.class));
        // requestWindowFeature must come before setContentView, or Android throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.wstab);
        this.inflater = LayoutInflater.from(this);
        tabHost = this.getTabHost();

        addTab(R.drawable.tab_local, R.string.local_file, FileCategoryActivity.class);
        addTab(R.drawable.tab_nearby, R.string.nearby_device, DeviceListActivity.class);
        addTab(R.drawable.tab_hot, R.string.web_visit, HotRecommendActivity.class);
        addTab(R.drawable.tab_more, R.string.more, SettingActivity.class);

        // The change listener is attached after tab 0 is selected, so the first highlight comes
        // from the direct call below.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(new TabChangeListener(this));
        highlightTabs(tabHost);
    }
}
