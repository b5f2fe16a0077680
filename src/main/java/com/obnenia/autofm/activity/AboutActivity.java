/*
 * Shows a static about page: a fixed title, the app name from string resources and the version
 * text from BaseTool.getVersionName behind the prefix 版本号：.
 */
package com.obnenia.autofm.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;

/**
 * AboutActivity - 关于: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);

        ((TextView) findViewById(R.id.tv_title)).setText("关于");
        ((TextView) findViewById(R.id.tv_about_name)).setText(getString(R.string.app_name));
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本号：" + BaseTool.getVersionName());
        // The back arrow leaves through BaseTool.closeSence, the same exit the other pages here
        // use.
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(AboutActivity.this);
            }
        });
    }
}
