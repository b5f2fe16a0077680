/*
 * Keeps a view sized to the window's visible display area and reads display facts. initActivity
 * attaches a global layout listener that, on each layout pass, measures the visible frame and
 * writes its bottom (portrait) or right edge (landscape) into the view's captured LayoutParams.
 * The listener stays registered and holds the instance, and usableHeight tracks the largest bottom
 * edge seen, which lets it tell when the keyboard has shrunk the frame. The static helpers choose
 * status-bar icon contrast from a color's luminance and detect a navigation bar from a system
 * resource and a system property.
 */
package com.obnenia.autofm.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import androidx.core.graphics.ColorUtils;

import com.obnenia.autofm.app.MainApplication;

import java.lang.reflect.Method;

public class NavigationBarUtil {

    /**
     * The view being resized; usableHeightView is the last size applied to it.
     */
    private View mObserved;
    private int usableHeightView;
    private ViewGroup.LayoutParams layoutParams;
    private int usableHeight = 0;
    /**
     * 监听给定视图的布局变化，并按当前可用显示区域调整其尺寸
     */
    public static void initActivity(View content){
        // The instance is kept alive only through the layout listener it registers.
        new NavigationBarUtil(content);
    }

    private NavigationBarUtil(View content) {

        mObserved = content;
        mObserved.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resetViewHeight();
            }
        });
        // Read once; later size changes are written into this same LayoutParams object.
        layoutParams =mObserved.getLayoutParams();
    }

    public static void setStatusBarTextColor(Activity mActivity, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isLightColor(statusBarColor)) {
                // setSystemUiVisibility replaces the whole flag set, so any other system UI flags
                // on the decor view are cleared.
                mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            } else {
                mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    private static boolean isLightColor(int color) {
        // Luminance runs from 0 (black) to 1 (white); 0.5 and above gets dark status-bar icons.
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    private void resetViewHeight() {
        int useHeight = CalculateAvailableHeight();
        InputMethodManager imm = (InputMethodManager) MainApplication.getInstance()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Rect r = new Rect();
        mObserved.getWindowVisibleDisplayFrame(r);
        usableHeight = Math.max(usableHeight, r.bottom);

        // E.g. after a bottom of 2340 has been seen, a frame ending at 1500 with input active
        // means the keyboard is up, so the view keeps its size.
        if (imm.isActive() && usableHeight > r.bottom) {
            // 软键盘打开状态，为了避免由于点击输入框导致高度重绘，这边重绘之后就不再重绘
            return;
        }

        // Resizing only on change stops the loop that requestLayout would otherwise drive through
        // the next global layout.
        if (useHeight != this.usableHeightView) {
            Configuration config = MainApplication.getInstance().getResources().getConfiguration();
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = useHeight;
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.height = useHeight;
            }

            mObserved.requestLayout();
            this.usableHeightView = useHeight;
        }
    }

    //计算当前可用显示高度
    private int CalculateAvailableHeight() {
        Rect r = new Rect();
        mObserved.getWindowVisibleDisplayFrame(r);
        // The -1 never survives, since every branch assigns a value.
        int availableHeight = -1;

        Configuration config = MainApplication.getInstance().getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            availableHeight = r.right;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            availableHeight = r.bottom;
        } else {
            availableHeight = r.bottom;
        }

        return availableHeight ;
    }

    //判断是否包含navigation bar
    public static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId > 0) {
            hasNavigationBar = res.getBoolean(resourceId);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // The emulator property overrides the resource: "1" means hardware keys and no bar,
            // "0" forces a bar, and any other value or a reflection failure keeps the resource
            // result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }

        return hasNavigationBar;
    }
}
