/*
 * A settings screen with one switch that shows and controls whether JPush delivers notifications.
 * The switch starts checked when push is not stopped. Toggling it calls resumePush or stopPush,
 * always with the application context. The back icon closes the screen through
 * BaseTool.closeSence.
 */
package com.obnenia.autofm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;

/**
 * PushSetActivity - 推送设置: turns the push service on or off.
 */
public class PushSetActivity extends BaseActivity {

    Switch sw_push;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_set);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);

        ((TextView) findViewById(R.id.tv_title)).setText("推送设置");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(PushSetActivity.this);
            }
        });
        sw_push = findViewById(R.id.sw_push);
        // This runs before the listener is attached, so putting the switch in its starting state
        // does not call resumePush or stopPush.
        sw_push.setChecked(!JPushInterface.isPushStopped(getApplicationContext()));
        sw_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
    }
}
