/*
 * Turns in-app links of the form "...?page=X&id=Y" into navigation: most pages open an activity
 * with a slide animation, while "item" fetches an episode over the network, shows a progress
 * dialog, and plays the result. The fetch result comes back through the handler as message what 2,
 * which hides the dialog and either toasts an error text or builds a MusicBean and starts
 * playback. goPage must run first for an instance, since it sets the mActivity that the dialog and
 * handler use. The service reference and the player window are static, so every instance shares
 * them and one player window replaces the last.
 */
package com.obnenia.autofm.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.AlbumActivity;
import com.obnenia.autofm.activity.FMActivity;
import com.obnenia.autofm.activity.FMDetailActivity;
import com.obnenia.autofm.activity.LoginPhoneActivity;
import com.obnenia.autofm.activity.LoginSelectActivity;
import com.obnenia.autofm.activity.MainActivity;
import com.obnenia.autofm.activity.MyActivity;
import com.obnenia.autofm.activity.ScannerActivity;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.view.MusicPlayWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JumpPageTools {

    private Activity mActivity;

    private ProgressDialog progressDialog;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates this
     * object, so results are handled on that thread.
     */
    private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 2 matches the code passed to loadCustomData for the "item" page.
            if (msg.what == 2) {
                hideLoading();

                // A String is an error text; a JSONObject is the response, used only when its
                // "code" is 1, otherwise just the dialog is closed.
                if (msg.obj instanceof String) {
                    BaseTool.toast((String) msg.obj);
                } else if (msg.obj instanceof JSONObject) {
                    JSONObject data = (JSONObject) msg.obj;

                    if (data!= null && data.optInt("code") == 1) {
                        JSONObject itemData = data.optJSONObject("data");
                        // The activity check avoids showing the player over a finished screen.
                        if(itemData!= null && mActivity != null&& !mActivity.isDestroyed()) {
                            MusicBean musicBean = DataInitTool.initMusicWithJson(itemData);
                            showPlayerInfo(mActivity,musicBean);
                        }else {
                            BaseTool.toast("节目信息获取失败");
                        }

                    }
                }


            }
        }

    };

    /**
     * Only the text after the first '?' is parsed, e.g. "a?page=broadcast_info&id=12" calls
     * goPage(activity, "broadcast_info", "12"); a url without '?' is only logged.
     */
    public void goPageUrl(Activity mActivity,String url){

        if(url.contains("?")){
            Map<String, String> params = getParams(url.substring(url.indexOf("?") + 1));
            goPage(mActivity,params.get("page"),params.get("id"));
        }
        else {
            Log.e("####JUMP",url);
        }

    }

    /**
     * A null page (a link without one) counts as unknown. Stores mActivity for the loading dialog
     * and the handler.
     */
    public void  goPage(Activity mActivity,String page,String id){
        this.mActivity = mActivity;
        switch (String.valueOf(page)){

            case "login":
                goSelectPage(mActivity);
                break;
            case "bind_mobile":
                goBindPage(mActivity);
                break;
            case "broadcast_list":
                goBroadcast(mActivity);
                break;
            case "broadcast_info":
                goBroadcastInfo(mActivity,id);
                break;

            case "vip":
                openPage(mActivity,new Intent(mActivity, MyActivity.class), true,false);
                break;
            case "home":
                // home clears the whole task, so Back cannot return to earlier screens.
                openPage(mActivity,new Intent(mActivity, MainActivity.class), true,true);
                break;
            case "album_info":
                Intent intent= new Intent();
                intent.putExtra("id",id);
                intent.setClass(mActivity,AlbumActivity.class);
                openPage(mActivity,intent, true,false);

                break;
            case "item":
                // The dialog stays up until the handler receives message 2.
                showLoading("加载中");
                HashMap<String ,String > params = new HashMap<>();
                params.put("id",id);
                BaseTool.loadCustomData(mActivity, "https://api.fmapp.example//api/v1.broadcast_api/itemDetail", params, handler, 2);

                break;
            default:
                BaseTool.toast("未知参数-"+page);
                break;
        }

    }

    private void hideLoading() {
        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

        }
    }


    // 显示加载框，设置文本内容
    private void showLoading(String s) {

        if (mActivity == null || mActivity.isDestroyed()) {
            return;
        }

        // The dialog is built once on the current activity and reused.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mActivity);
        }
        // 隐藏之前的加载框
        hideLoading();

        // 设置加载框的消息内容
        progressDialog.setMessage(s);
        // 显示加载框
        progressDialog.show();
    }

    private static IServiceDataTrans mServiceDataTrans;
    /**
     * Replaces the service playlist with this single item under a fixed list name, plays it, then
     * opens a fresh player window.
     */
    public static void showPlayerInfo(Activity context,MusicBean datasItem) {

            // Cached on first success; when the application has no service yet, the call does
            // nothing.
            if (mServiceDataTrans == null) {
                mServiceDataTrans = MainApplication.getmServiceDataTrans();
            }

            if (mServiceDataTrans != null) {

                ArrayList<MusicBean> playList = new ArrayList<>();
                playList.add(datasItem);
                mServiceDataTrans.setListName("推荐");
                mServiceDataTrans.setPlayingFMId("-1");
                mServiceDataTrans.initServicePlayList(playList);
                // Index 0 is the only entry in the list just set.
                mServiceDataTrans.playList(0);

                mServiceDataTrans.setPlayingMusic(datasItem);
                show_play_window(context);


            }

    }

    private static MusicPlayWindow musicPlayWindow;

    /**
     * Dismisses any previous window so only one is ever shown. context is a FragmentActivity
     * (SchemeActivity is not a BaseActivity).
     */
    private static void show_play_window(Activity context) {

        if (musicPlayWindow != null) {
            musicPlayWindow.dismissAllowingStateLoss();
            musicPlayWindow = null;
        }

        musicPlayWindow = new MusicPlayWindow();
        musicPlayWindow.setNeedCloseActivity(true);
        // context must be a FragmentActivity, or the cast throws ClassCastException.
        musicPlayWindow.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }

    public void goSelectPage(Activity mActivity){
        openPage(mActivity,new Intent(mActivity, LoginSelectActivity.class), true,false);
    }

    public void goBindPage(Activity mActivity){
        String token= SPUtils.getToken();

        // Without a stored token, the user is sent to login selection.
        if(token==null||token.isEmpty()){
            goSelectPage(mActivity);
        }else {
            Intent intent = new Intent(mActivity, LoginPhoneActivity.class);
            intent.putExtra("bind_mobile", true);
            intent.putExtra("token",token);
            openPage(mActivity,intent, true,false);
        }
    }

    public void goBroadcastInfo(Activity mActivity,String id){
        Intent intent= new Intent();
        intent.putExtra("fmid",id);
        intent.setClass(mActivity, FMDetailActivity.class);

        openPage(mActivity,intent, true,false);

    }

    public void goBroadcast(Activity mActivity){
        openPage(mActivity,new Intent(mActivity, FMActivity.class), true,false);
    }

    private void openPage(Activity mActivity,Intent intent, boolean animation,boolean isClearTop){
        if(isClearTop) {
            // 清除任务栈中已有的所有Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        mActivity.startActivity(intent);
        if(animation){
            // Applied after startActivity so it affects the transition just started.
            mActivity.overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }

        // Finishing the scanner after navigating keeps Back from returning to it.
        if(mActivity instanceof ScannerActivity){
            mActivity.finish();
        }
    }

    /**
     * Splits on '&' and keeps only pairs with exactly one '=' and non-empty sides, so
     * "page=home&id=" gives {page: home} and "a=b=c" is dropped. Values are not URL-decoded, a
     * repeated key keeps its last value, and null or "" gives an empty map.
     */
    public Map<String, String> getParams(String str) {
        Map<String, String> paramMap = new HashMap<>();

        if (str != null) {
            String[] pairs = str.split("&");

            for (String pair : pairs) {
                String[] keyValue = pair.split("=");
                if (keyValue.length == 2) {
                    String key = keyValue[0];
                    String value = keyValue[1];
                    paramMap.put(key, value);
                }
            }
        }

        return paramMap;
    }

}
