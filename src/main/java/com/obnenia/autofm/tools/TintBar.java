package com.obnenia.autofm.tools;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class TintBar {

    /**
     * Moves the title bar's content below the status bar by adding the bar's height to its top
     * padding (and to a fixed height).
     */
    public static void fitTitleBar(Activity activity, View titleBar) {
        if (titleBar == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams lp = titleBar.getLayoutParams();
        // Only a fixed height grows. MATCH_PARENT and WRAP_CONTENT are negative, so such a bar
        // changes only its padding.
        if (lp != null && lp.height > 0) {
            lp.height += statusBarHeight;
            titleBar.setLayoutParams(lp);
        }
        // Calling this twice on one bar adds the status bar height twice.
        titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + statusBarHeight,
                titleBar.getPaddingRight(), titleBar.getPaddingBottom());
    }

    private static int getStatusBarHeight(Activity activity) {
        // Looked up by the platform's resource name. When it is not found the result is 0 and the
        // bar stays as it is.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
