/*
 * Sets up the WebView the same way from each of its three constructors: JavaScript and DOM storage
 * are turned on, and a default WebViewClient is installed.
 */
package com.obnenia.autofm.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with JavaScript on; links open inside the view.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        // With a default WebViewClient set, a followed link loads inside this view rather than
        // being handed to the system.
        setWebViewClient(new WebViewClient());
    }
}
