/*
 * Shows the user's profile page. onCreate builds the recharge dialog, loads a banner image and
 * requests the VIP plan list, and every onResume requests the user info. Both requests store JSON
 * in a field from their HTTP callback and then post a message to mHandler, which updates the views
 * and the dialog on the main thread. The plan list moves from jsonListDataVIP into listVip, which
 * the dialog shows and sure indexes by position to open PayActivity with the chosen plan. Clicks
 * on the page's items all pass through clickFun, which mostly opens other screens.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.RechrageItem;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.Config;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.RadiusImageView;
import com.obnenia.autofm.view.dialog.RechrageDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends AuthActivity implements RechrageDialog.OnButtonClickListener {
    /**
     * This instance, used as the context for Glide and the toast helpers.
     */
    public MyActivity mContext;
    private String TAG = MyActivity.class.getSimpleName();

    /**
     * Does nothing; the listener passed in is not stored.
     */
    @Override
    protected void setIServiceDataTrans(IServiceDataTrans iListener) {
    }

    /**
     * Filled by ButterKnife.bind in onCreate through MyActivity_ViewBinding; none of these may be
     * read before that call.
     */
    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;
    @BindView(R.id.rl_rechrage)
    RelativeLayout rl_rechrage;
    @BindView(R.id.rl_main_head_bg_circle)
    RelativeLayout rl_main_head_bg_circle;
    @BindView(R.id.iv_main_head_img)
    RadiusImageView iv_main_head_img;
    @BindView(R.id.iv_my_vip_logo)
    ImageView iv_my_vip_logo;
    @BindView(R.id.iv_my_pay)
    ImageView iv_my_pay;
    @BindView(R.id.tv_my_vip_jifen)
    TextView tv_my_vip_jifen;
    @BindView(R.id.tv_my_vip_end)
    TextView tv_my_vip_end;
    @BindView(R.id.tv_my_nick)
    TextView tv_my_nick;


    /**
     * Message codes for mHandler; each is sent only after its field, userInfo or jsonListDataVIP,
     * has been set.
     */
    private final int USER_INFO_LOAD_COMPLETE = 2;
    private final int VIP_LIST_LOAD_COMPLETE = 3;
    /**
     * Created during construction on the main thread, so it runs its messages there; the network
     * callbacks use it to move view updates onto that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //网络数据获取完成
                case USER_INFO_LOAD_COMPLETE:
                    intitUserUi();
                    break;

                // The list is rebuilt before it is handed to the dialog, and then the dialog's
                // first entry is clicked through itemClick(0).
                case VIP_LIST_LOAD_COMPLETE:
                    initDataUiVip();
                    if(rechrageDialog!=null){
                        rechrageDialog.setList(listVip);
                        rechrageDialog.itemClick(0);
                    }

                    break;


            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ButterKnife.bind, whose lookups throw if a bound id is
        // missing. initViews then creates rechrageDialog before getPayList starts, so the list's
        // completion message finds the dialog to fill.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // Only set here; the HTTP callbacks and Glide calls read it, so they depend on onCreate
        // having run.
        this.mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);

        this.initViews();
        getPayList();
    }

    private void initViews() {

        rechrageDialog = new RechrageDialog(this);
        rechrageDialog.setOnButtonClickListener(this);

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.iv_my_recharge)
                .error(R.mipmap.iv_my_recharge)
                .fallback(R.mipmap.iv_my_recharge)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        // The timestamp query value changes the URL on every load, so Glide fetches a fresh image
        // rather than reusing its cache. The API setting, when given, names the host.
        String host = Config.getApiHost() == null ? "https://api.radio-host.example" : Config.getApiHost();
        Glide.with(mContext).load(host + "/index/image/vip?hash=" + System.currentTimeMillis()).apply(options).into(iv_my_pay);

    }

    JSONArray jsonListDataVIP;
    /**
     * Posts an empty form to the plan-list endpoint. An HTTP 200 with a non-empty body whose code
     * is 1 stores data and signals the handler. An empty body returns silently, while a JSON
     * error, any other status or a network failure shows a toast with its message.
     */
    private void getPayList() {
        HashMap<String, String> map = new HashMap<>();
        HttpUtils.getInstance(MyActivity.this).post("https://api.radio-host.example//api/v1.vip/getList", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseDataStr = response.body().string();
                    if (BaseTool.isEmpty(responseDataStr)) return;

                    try {
                        JSONObject jsonObject = new JSONObject(responseDataStr);
                        if (jsonObject.optInt("code") == 1) {
                            // getJSONArray, unlike the opt calls, throws when data is missing or
                            // not an array, and that case lands in the catch below.
                            jsonListDataVIP = jsonObject.getJSONArray("data");
                            mHandler.sendEmptyMessage(VIP_LIST_LOAD_COMPLETE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(mContext, e.getMessage());
                    }

                } else {
                    BaseTool.runOnUiToast(mContext, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(mContext, e.getMessage());
            }
        });

    }

    /**
     * Converts jsonListDataVIP into listVip on the main thread; a null or empty array returns
     * early and leaves the previous listVip untouched. Entries that are not objects are skipped,
     * so positions in listVip can differ from array indexes. For example, with three entries where
     * the second is a string, listVip holds two items and the third plan sits at position 1.
     */
    private void initDataUiVip() {

        if (jsonListDataVIP == null || jsonListDataVIP.length() <= 0) return;

        listVip.clear();
        for (int i = 0; i < jsonListDataVIP.length(); i++) {
            RechrageItem item = new RechrageItem();
            JSONObject object = jsonListDataVIP.optJSONObject(i);
            if (object == null) continue;
            // Missing keys read as 0 or an empty string; money feeds price, orgin_money feeds
            // oldprice and date_range feeds info, and sure passes price and info on to
            // PayActivity.
            item.id = object.optInt("id");
            item.name = object.optString("name");
            item.count = object.optInt("count");
            item.price = object.optString("money");
            item.oldprice = object.optString("orgin_money");
            item.info = object.optString("date_range");

            listVip.add(item);
        }

        // Cleared after use, so a repeated completion message without a new fetch returns early
        // instead of rebuilding the list.
        jsonListDataVIP = null;
    }

    JSONObject userInfo;

    /**
     * Same request pattern as getPayList, but data that is absent or not an object, and any
     * non-200 status, end with no message and no toast. It is called from onResume, so the profile
     * refreshes each time the screen comes back.
     */
    private void getUserInfo() {
        HashMap<String, String> map = new HashMap<>();
        HttpUtils.getInstance(MyActivity.this).post("https://api.radio-host.example//api/user/getUserInfo", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    String responseDataStr = response.body().string();
                    if (BaseTool.isEmpty(responseDataStr)) return;

                    try {
                        JSONObject jsonObject = new JSONObject(responseDataStr);
                        if (jsonObject.optInt("code") == 1) {
                            userInfo = jsonObject.optJSONObject("data");
                            if (userInfo == null) return;

                            mHandler.sendEmptyMessage(USER_INFO_LOAD_COMPLETE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(mContext, e.getMessage());
                    }

                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(mContext, e.getMessage());
            }
        });

    }

    private void intitUserUi() {
        if (userInfo == null) return;

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)
                .fallback(R.mipmap.icon_default_head)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Glide.with throws for a destroyed activity, so only the avatar load is skipped in that
        // case; the views below are still updated.
        if(mContext!=null&&!mContext.isDestroyed()) {
            Glide.with(mContext).load(userInfo.optString("avatar")).apply(options).into(iv_main_head_img);
        }

        // Only is_vip equal to 1 gets the orange VIP styling; 0, a missing key or any other number
        // falls to the white and grey styling.
        if (userInfo.optInt("is_vip") == 1) {
            rl_main_head_bg_circle.setBackgroundResource(R.drawable.solid_circle_bg_orange);
            iv_my_vip_logo.setImageResource(R.mipmap.iv_icon_vip_orange);
        } else {
            rl_main_head_bg_circle.setBackgroundResource(R.drawable.solid_circle_bg_white);
            iv_my_vip_logo.setImageResource(R.mipmap.iv_icon_vip_grey);
        }

        tv_my_vip_jifen.setText(userInfo.optString("score"));
        tv_my_vip_end.setText(userInfo.optString("vip_end_time_str"));
        tv_my_nick.setText(userInfo.optString("nickname"));
    }

    /**
     * listVip is written only by initDataUiVip and read by sure, which looks up the dialog's
     * chosen position in it.
     */
    RechrageDialog rechrageDialog;
    ArrayList<RechrageItem> listVip = new ArrayList<>();

    /**
     * Handles every id in the annotation through one switch on the clicked view's id; an id added
     * to the annotation without a case here does nothing.
     */
    @OnClick({R.id.iv_back, R.id.rl_rechrage, R.id.ll_my_fm, R.id.ll_my_music, R.id.ll_my_album, R.id.ll_my_history, R.id.iv_set})
    public void clickFun(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.iv_set:
                BaseTool.openSence(this, new Intent(MyActivity.this, SettingActivity.class));
                break;

            // The dialog can be shown before the plan list has arrived; sure covers that case by
            // fetching the list again.
            case R.id.rl_rechrage:
                if (rechrageDialog != null) {
                    rechrageDialog.show();
                }
                break;

            case R.id.ll_my_fm:
                BaseTool.openSence(this, new Intent(MyActivity.this, MyFMActivity.class));
                break;

            case R.id.ll_my_music:
                BaseTool.openSence(this, new Intent(MyActivity.this, MyMusicActivity.class));
                break;
            case R.id.ll_my_album:
                BaseTool.openSence(this, new Intent(MyActivity.this, MyAlbumActivity.class));
                break;

            case R.id.ll_my_history:
                BaseTool.openSence(this, new Intent(MyActivity.this, MyListenHistoryActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued completion messages so intitUserUi and initDataUiVip do not run against a
        // destroyed activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled; an empty result array, which a cancelled request
        // produces, counts as a failure just like a denial.
        if (requestCode == 0) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MyActivity.this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void sure(int position) {
        // Dismissed before the bounds check, so the dialog closes in both outcomes.
        rechrageDialog.dismiss();
        // position must index listVip; if the list has not loaded, for example size 0 with
        // position 0, the list is requested again and a retry toast is shown.
        if (listVip.size() > position) {
            RechrageItem item = listVip.get(position);

            Intent intent = new Intent(MyActivity.this, PayActivity.class);
            // Passes the chosen plan's id, price and date range, along with a typ of vip.
            intent.putExtra("id", item.id);
            intent.putExtra("typ", "vip");
            intent.putExtra("money", item.price);
            intent.putExtra("info", item.info);
            BaseTool.openSence(this, intent);
        } else {

            getPayList();
            BaseTool.toast("数据加载失败，稍后重试");
        }
    }

    @Override
    public void cancel() {
        rechrageDialog.dismiss();
    }

    @Override
    protected void onResume() {
        // Runs on each resume, including the first one right after onCreate, so coming back from
        // PayActivity or settings requests fresh VIP state.
        super.onResume();
        getUserInfo();
    }
}
