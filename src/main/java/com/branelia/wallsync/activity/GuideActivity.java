/*
 * Shows the guide layout and passes clicks on its start button to a GuideClickListener bound to
 * this activity.
 */
package com.branelia.wallsync.activity;

import android.os.Bundle;
import android.widget.Button;

import com.branelia.wallsync.R;

/**
 * 用户指南界面
 */
public class GuideActivity extends BaseActivity {
    private Button     startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        startButton =  findButton(R.id.btnStartUse);
        startButton.setOnClickListener(new GuideClickListener(this));
    }
}
