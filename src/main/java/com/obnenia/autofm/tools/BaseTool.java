/*
 * Static helpers with no state of their own. Most take their context from
 * MainApplication.getmContext. The server calls go through HttpUtils.post and report back on the
 * UI thread, either through runOnUiToast or by posting to a caller's Handler. Login state is just
 * whether SPUtils holds a non-empty token. logout clears that token and the user info, then
 * restarts the task on LoginSelectActivity.
 */
package com.obnenia.autofm.tools;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.LoginSelectActivity;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.view.dialog.AlertConfirmDialog;
import com.obnenia.autofm.view.dialog.WebviewDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: toasts, page changes, login state, app info and a few
 * server calls.
 */
public class BaseTool {

    /**
     * null and "" count as empty, but whitespace such as " " does not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static void toast(String msg) {
        // Toast needs a thread with a Looper, so callers off the main thread go through
        // runOnUiToast or a Handler post, as done below.
        Toast.makeText(MainApplication.getmContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * For OkHttp callbacks: the toast is shown on the activity's UI thread.
     */
    public static void runOnUiToast(Activity activity, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast(msg);
            }
        });
    }

    public static boolean isLogin() {
        // Any non-empty stored token counts as logged in; the server is not asked.
        return !isEmpty(SPUtils.getToken());
    }

    public static String getVersionName() {
        Context context = MainApplication.getmContext();
        try {
            // On NameNotFoundException this returns "", which compareVersion reads as version 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppAgent() {
        // Produces text such as "AutoFM/1.2.0 (Android 13; <model>)".
        return "AutoFM/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Folder of the audio proxy cache, under the app's cache folder.
     */
    public static String getAudioCachePath() {
        // The result of mkdirs is not checked; the path is returned either way.
        File dir = new File(MainApplication.getmContext().getCacheDir(), "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Headers sent with audio requests (player and cache proxy); the same for every url.
     */
    public static Map<String, String> getHeaderMap(String url) {
        // A new map is built per call, so a caller may add entries without affecting others.
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", getAppAgent());
        return headers;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorRes is a resource id resolved through ContextCompat, unlike
        // BarUtils.setStatusBarColor, which takes a colour value.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static int dipTopx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28px.
        return (int) (dp * scale + 0.5f);
    }

    public static void openSence(Activity activity, Intent intent) {
        openSence(activity, intent, true, false);
    }

    /**
     * Like JumpPageTools.openPage: isClearTop empties the task before the new page opens.
     */
    public static void openSence(Activity activity, Intent intent, boolean animation, boolean isClearTop) {
        if (isClearTop) {
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        activity.startActivity(intent);
        if (animation) {
            // The transition has to follow startActivity directly to apply to this change.
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public static void openSenceCloseOthers(Activity activity, Intent intent) {
        openSence(activity, intent, true, true);
    }

    public static void closeSence(Activity activity) {
        activity.finish();
        // The fade applies to the close that finish starts.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Asks the server to send a verification code; the server's msg is shown either way.
     */
    public static void do_send_sms(final Activity activity, String mobile, String event) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("event", event);
        HttpUtils.getInstance(activity).post("https://api.app.example//api/sms/send", params, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // A non-200 reply toasts the HTTP status message, and the body is not read.
                if (response.code() != 200) {
                    runOnUiToast(activity, response.message());
                    return;
                }
                // The body can be read only once; string() consumes it.
                String body = response.body().string();
                if (isEmpty(body)) {
                    return;
                }
                try {
                    String msg = new JSONObject(body).optString("msg");
                    if (!isEmpty(msg)) {
                        runOnUiToast(activity, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUiToast(activity, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                runOnUiToast(activity, e.getMessage());
            }
        });
    }

    public static void logout(Activity activity) {
        // The token is cleared first, so isLogin is already false when the login page opens.
        SPUtils.setToken("");
        SPUtils.setUserInfo("");
        // The task is cleared, so Back cannot return to a logged-in page.
        openSenceCloseOthers(activity, new Intent(activity, LoginSelectActivity.class));
    }

    /**
     * data is the version/check reply: version, content, download_url. Nothing is shown when the
     * installed version is not older.
     */
    public static void checkAndUpdateApp(final Activity activity, JSONObject data) {
        // With server "1.0.10" and installed "1.0.9", the third parts compare 10 > 9, giving 1, so
        // the dialog shows. Equal versions give 0 and return. A missing "version" becomes "",
        // which counts as 0.
        if (data == null || compareVersion(data.optString("version"), getVersionName()) <= 0) {
            return;
        }
        final String downloadUrl = data.optString("download_url");
        AlertConfirmDialog dialog = new AlertConfirmDialog(activity, "发现新版本", data.optString("content"), "更新", "取消");
        dialog.setOnCertainButtonClickListener(new AlertConfirmDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                // Hands the download url to whatever app handles ACTION_VIEW; cancel does nothing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
            }

            @Override
            public void onCancleButtonClick() {
            }
        });
        dialog.show();
    }

    // "1.0.10" > "1.0.9"; parts that are not numbers count as 0
    private static int compareVersion(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Missing parts count as 0, so "1.0" equals "1.0.0".
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? toInt(a[i]) : 0;
            int y = i < b.length ? toInt(b[i]) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static int toInt(String s) {
        try {
            // Spaces are trimmed, so " 3" is 3, while "3-beta" fails to parse and becomes 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens url in the app's web view sheet (WebviewDialog) over the activity.
     */
    public static void startWebviewNoTitle(Activity activity, String url) {
        WebviewDialog dialog = new WebviewDialog();
        dialog.setUrl(url);
        // The activity must be a FragmentActivity, or the cast throws ClassCastException.
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), null);
    }

    public static void startWebview(Context context, String url) {
        // The context must be an Activity for this cast.
        startWebviewNoTitle((Activity) context, url);
    }

    public static boolean copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false when there is no clipboard service or no text, and true once the clip is
        // set.
        if (cm == null || text == null) {
            return false;
        }
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }

    /**
     * "12345" gives "1.2万"; empty gives "0".
     */
    public static String getCommentsNum(String num) {
        if (isEmpty(num)) {
            return "0";
        }
        try {
            int n = Integer.parseInt(num);
            if (n >= 10000) {
                // 12345 / 10000.0 = 1.2345, shown as "1.2万". Locale.US keeps the decimal point a
                // dot.
                return String.format(java.util.Locale.US, "%.1f万", n / 10000.0);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Values below 10000 and unparsable text come back exactly as passed.
        return num;
    }

    /**
     * Colours every occurrence of keyword in text orange.
     */
    public static CharSequence matcherSearchTitle(String text, String keyword) {
        if (isEmpty(text)) {
            // Empty text returns a plain "" rather than a SpannableString.
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (isEmpty(keyword)) {
            return spannable;
        }
        int color = ContextCompat.getColor(MainApplication.getmContext(), R.color.orange);
        // Matching is case-sensitive. Each search restarts after the previous match, so overlaps
        // are not marked: "aa" in "aaa" marks only the first two characters.
        int start = text.indexOf(keyword);
        while (start >= 0) {
            // A new span object is needed for each match, because setting the same span object
            // again moves it rather than adding a second one.
            spannable.setSpan(new ForegroundColorSpan(color), start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, start + keyword.length());
        }
        return spannable;
    }

    public static void add_play_times(String id, int seconds) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        // seconds is sent as decimal text, e.g. 90 becomes "90".
        params.put("seconds", seconds + "");
        HttpUtils.getInstance(MainApplication.getmContext()).post("https://api.app.example//api/v1.broadcast_api/addPlayTimes", params, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The body is not used; closing the response releases its connection.
                response.close();
            }

            @Override
            public void failed(IOException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Posts params to url and sends `what` to the handler. On a reply obj is the reply JSONObject
     * and arg1 is 1 when its code is 1 (else 0). When no JSON reply comes (network error, HTTP
     * error, bad body) the error text is toasted here and obj is null with arg1 0.
     */
    public static void loadCustomData(Context context, String url, HashMap<String, String> params, final Handler handler, final int what) {
        HttpUtils.getInstance(context).post(url, params, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() != 200) {
                    sendError(response.message());
                    // The body is never read on this path, so the response is closed here.
                    response.close();
                    return;
                }
                String body = response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    Message msg = handler.obtainMessage(what, json);
                    // Only code 1 gives arg1 1; a missing code reads as 0.
                    msg.arg1 = json.optInt("code") == 1 ? 1 : 0;
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                    sendError(e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                sendError(e.getMessage());
            }

            private void sendError(final String error) {
                // The toast runs on the handler's thread. Because it is queued before the message
                // below, it runs before the handler sees the failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toast(error);
                    }
                });
                // The message has obj null, and arg1 stays at its default of 0, which is how
                // callers tell that no JSON reply came.
                handler.sendMessage(handler.obtainMessage(what, null));
            }
        });
    }
}
