package com.obnenia.autofm.tools;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class BarUtils {

    /**
     * colorInt is a colour value, not a resource id. Safe before super.onCreate: only window flags
     * and the bar colour are set, the decor view is not touched.
     */
    public static void setStatusBarColor(Activity activity, int colorInt) {
        Window window = activity.getWindow();
        // An activity with no window gets no colour change.
        if (window == null) {
            return;
        }
        // The translucent flag must be cleared and system bar drawing enabled, or the colour set
        // below is not shown.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Pass a resolved colour such as 0xFF000000, not an R.color id.
        window.setStatusBarColor(colorInt);
    }
}
