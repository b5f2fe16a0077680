/*
 * Shows, hides or toggles the soft keyboard through the system InputMethodManager, each call doing
 * nothing when that service is unavailable.
 */
package com.obnenia.autofm.tools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘操作类
 */
public class KeyboardUtils {

    /**
     * 显示系统键盘
     *
     * @param context 上下文对象
     * @param view    view 输入框View
     */
    public static void showKeyboard(Context context, final View view) {
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard is shown for the focused view, so focus is requested first.
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 显示系统键盘
     *
     * @param view 输入框View
     */
    public static void showKeyboard(final View view) {
        // Same as the two-argument form, using the view's own context.
        final Context context = view.getContext();
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏视图为焦点的键盘
     *
     * @param view Android View
     */
    public static void hideKeyboard(final View view) {
        final Context context = view.getContext();
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token ties the hide request to the window holding this view.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 切换键盘状态
     *
     * @param view Android View
     */
    public static void toggleSoftInput(final View view) {
        final Context context = view.getContext();
        final InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The view is used only to reach the input service; the toggle applies to whichever
            // input has focus.
            imm.toggleSoftInput(0, 0);
        }
    }
}
