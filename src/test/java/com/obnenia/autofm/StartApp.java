/*
 * Starts the app under Robolectric and prints what the user would see. It starts the test API
 * server, binds the music service, and builds the splash activity. Once the splash has settled, it
 * walks the visible view tree of the resulting screen, and of any dialog that is showing, printing
 * every non-empty text.
 */
package com.obnenia.autofm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnenia.autofm.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as Android starts it (Application, bound PlayMusicService, launcher
 * activity) against the replacement server, then prints the screen showing and its texts.
 * Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("API server: " + TestEnv.server().url());
        TestEnv.bindService();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash either moves on through an intent or stops on a dialog. Waiting for one of
        // the two keeps the print from running before it has decided.
        TestEnv.waitFor(() -> ShadowDialog.getLatestDialog() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // If no intent was started, the splash itself is the screen to print. Otherwise the target
        // class is loaded by name and launched with that same intent, so its extras reach it.
        Activity shown = next == null ? activity
                : Robolectric.buildActivity(loadClass(next.getComponent().getClassName()), next).setup().get();
        TestEnv.idle();
        print(shown.getClass().getSimpleName(), shown.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            print("dialog", dialog.getWindow().getDecorView());
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
