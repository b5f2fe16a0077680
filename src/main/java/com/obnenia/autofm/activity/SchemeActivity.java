/*
 * Opens when the app is started from a link: it reads the "page" and "id" query parameters from
 * the intent's URI and passes them to JumpPageTools.goPage. The layout is shown full screen, and
 * without a URI nothing else happens.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.JumpPageTools;

public class SchemeActivity extends AppCompatActivity {

    TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scheme);
        tv = findViewById(R.id.tv);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // A parameter missing from the URI leaves its variable null, and that null is passed on to
        // goPage.
        String page = null;
        String id = null;
        if (uri != null) {
            uri.getScheme();
            uri.getHost();
            page = uri.getQueryParameter("page");
            id = uri.getQueryParameter("id");
            JumpPageTools tools = new JumpPageTools();
            tools.goPage(this, page, id);
        }
    }

}
