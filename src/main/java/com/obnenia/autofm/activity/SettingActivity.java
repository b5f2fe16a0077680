/*
 * Runs the settings screen. On create it binds the views and shows the current cache size, and on
 * every resume it reloads the user's profile from the server to show the nickname and avatar.
 * Clicks on the bound rows open other screens, clear the cache or log out. The reply handler
 * stores the profile in userInfo and posts its view updates with runOnUiThread; errors are shown
 * through BaseTool.runOnUiToast.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataCleanManager;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.view.RadiusImageView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SettingActivity - 设置页面
 */
public class SettingActivity extends AuthActivity {

    private String TAG = SettingActivity.class.getSimpleName();

    /**
     * This instance, set in onCreate and read by network callbacks and Glide.
     */
    public SettingActivity mContext;

    @BindView(R.id.tv_set_cache_size)
    TextView tv_set_cache_size;

    @BindView(R.id.tv_setting_nick)
    TextView tv_setting_nick;

    @BindView(R.id.iv_setting_head)
    RadiusImageView iv_setting_head;

    /**
     * Profile object from the reply's data field; null while a load is pending, or when the reply
     * carried no usable data.
     */
    JSONObject userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, which looks up the @BindView ids in
        // this content.
        setContentView(R.layout.activity_set);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        try {
            // If reading the size throws, the label keeps the text it has from the layout.
            tv_set_cache_size.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate refreshes the profile each time the screen comes
        // back to the front, for example after returning from EditUserActivity.
        getUserInfo();
    }

    /**
     * All listed ids route to clickFun; an id with no matching case does nothing, since the switch
     * has no default.
     */
    @OnClick({R.id.iv_back, R.id.rl_account_safe, R.id.rl_push_set, R.id.rl_about, R.id.rl_clear_cache, R.id.rl_feedback, R.id.rl_logout,
            R.id.ll_edit_user, R.id.rl_my_order,R.id.rl_my_address})
    public void clickFun(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.rl_account_safe:
                BaseTool.openSence(this,new Intent(this,AccountSafeActivity.class));
                break;
            case R.id.rl_push_set:
                BaseTool.openSence(this,new Intent(this,PushSetActivity.class));
                break;
            case R.id.rl_about:
                BaseTool.openSence(this,new Intent(this,AboutActivity.class));
                break;
            case R.id.rl_clear_cache:
                // The size is read again after clearing so the label shows what remains; the toast
                // appears even if that read fails.
                DataCleanManager.clearAllCache(SettingActivity.this);
                try {
                    tv_set_cache_size.setText(DataCleanManager.getTotalCacheSize(SettingActivity.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BaseTool.toast("清理完成");
                break;
            case R.id.rl_feedback:
                BaseTool.openSence(this,new Intent(this,FeedbackActivity.class));
                break;
            case R.id.rl_logout:
                BaseTool.logout(this);
                break;
            case R.id.ll_edit_user:
                BaseTool.openSence(this,new Intent(this, EditUserActivity.class));
                break;
            case R.id.rl_my_order:
                BaseTool.openSence(this,new Intent(this, MyOrderActivity.class));
                break;
            case R.id.rl_my_address:
                BaseTool.openSence(this,new Intent(this, MyAddressActivity.class));
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 0 is handled: an empty result, which a cancelled request gives, or a
        // denial shows a toast, and a grant needs nothing more.
        switch (requestCode) {
            case 0:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(SettingActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
                }
        }
    }

    private void getUserInfo() {
        // Reset before each request so userInfo never holds a profile from an earlier load while
        // this one is pending.
        userInfo = null;
        HashMap<String,String> map = new HashMap<>();
        HttpUtils.getInstance(this).post("https://api.app.example//api/user/getUserInfo", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Only HTTP 200 is parsed; any other status shows its message. Within a 200 reply,
                // an empty body or a JSON code other than 1 returns without touching the views.
                if(response.code() == 200) {
                    String body = response.body().string();
                    if(BaseTool.isEmpty(body)){
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(body);
                        if(json.optInt("code") == 1){
                            userInfo = json.optJSONObject("data");
                            if(userInfo == null){
                                return;
                            }
                            // Kept for the posted code, as a load started meanwhile resets userInfo.
                            final JSONObject user = userInfo;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_setting_nick.setText(user.optString("nickname"));

                                    RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_default_head)
                                            .error(R.mipmap.icon_default_head).fallback(R.mipmap.icon_default_head).encodeQuality(90).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
                                    // Glide refuses to start a load for a destroyed activity, so a
                                    // reply that arrives after the screen closed skips the avatar.
                                    if (mContext != null && !mContext.isDestroyed()) {
                                        Glide.with(mContext).load(user.optString("avatar")).apply(options).into(iv_setting_head);
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON shows the parser's message as a toast.
                        BaseTool.runOnUiToast(mContext,e.getMessage());
                    }
                } else {
                    BaseTool.runOnUiToast(mContext,response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(mContext,e.getMessage());
            }
        });
    }
}
