// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the push SDK): no push service; only whether
// push is stopped is kept, in SharedPreferences "jpush", so it survives restarts.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Empty; JPush's init starts its push service.
     */
    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
    }
}
