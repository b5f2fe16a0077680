package com.obnenia.autofm.view.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Object a page reaches through addJavascriptInterface; it calls postMessage(flag), and the flag
 * goes to the listener on the UI thread.
 */
public class JsMethodApi {

    private Activity mActivity;
    private JsBridgeListener mJsBridgeListener;

    public JsMethodApi(Activity activity) {
        mActivity = activity;
    }

    public void setJsBridgeListener(JsBridgeListener listener) {
        mJsBridgeListener = listener;
    }

    @JavascriptInterface
    public void postMessage(final String flag) {
        // The page calls this on a WebView thread, not the main one, so the flag is handed to the
        // UI thread before the listener can touch views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With no listener set, the flag is dropped.
                if (mJsBridgeListener != null) {
                    mJsBridgeListener.EventCallBack(flag);
                }
            }
        });
    }

    public interface JsBridgeListener {
        void EventCallBack(String flag);
    }
}
