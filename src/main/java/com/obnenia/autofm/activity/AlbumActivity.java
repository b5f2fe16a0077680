/*
 * Shows one album screen: onCreate reads the album id from the Intent, sizes the banner and starts
 * it empty, and each onResume posts the id to the album detail API. A reply with code 1 and a data
 * object is stored in dateInfo, and a message through mHandler makes initUI fill the price,
 * purchase panels, description image and banner images. The buy button needs dateInfo to be loaded
 * first. checkAdddress then fetches the user's address and opens MyAddressActivity when no mobile
 * is on file, or PayActivity otherwise, while a 401 reply offers a fresh login. The remaining
 * buttons go back or open AlbumDetailActivity with the same id.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.gcssloop.widget.RCRelativeLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.MyBannerImageLoader;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.ProgressDialogUtil;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.dialog.AlertConfirmDialog;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumActivity extends UnAuthActivity {
    private String TAG = AlbumActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.rcrl_banner)
    RCRelativeLayout rcrl_banner;
    @BindView(R.id.home_banner)
    Banner mBanner;

    @BindView(R.id.ll_has_buy)
    LinearLayout ll_has_buy;
    @BindView(R.id.ll_no_buy)
    LinearLayout ll_no_buy;
    @BindView(R.id.ll_album_price)
    LinearLayout ll_album_price;
    @BindView(R.id.tv_album_price)
    TextView tv_album_price;
    @BindView(R.id.iv_album_des)
    ImageView iv_album_des;

    /**
     * Album id from the Intent extra "id"; kept as text for requests and AlbumDetailActivity, and
     * parsed to an int only for PayActivity.
     */
    private String id;

    ProgressDialogUtil progressDialogUtil;

    /**
     * Set to this in onCreate; the network callbacks use it for toasts and to start activities.
     */
    public AlbumActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        mContext = this;
        BaseTool.setStatusBarColor(AlbumActivity.this, R.color.main_base_bg);
        ButterKnife.bind(this);

        progressDialogUtil = new ProgressDialogUtil(this);
        //轮播图按宽高320:350的比例铺满屏幕宽度（除去边距）
        RelativeLayout.LayoutParams banerlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The design margin of 27 is scaled to the screen, so the banner's width and height below
        // are in real pixels.
        int margin = getRealySize(27);
        banerlayoutParams.setMargins(margin, margin, margin, margin);
        // Height follows width at 350:320 so the banner keeps that shape; with W=375, margin=27 and
        // the width is 321, so the height is 321*350/320 = 351 (integer division).
        banerlayoutParams.height = ((MainApplication.W - 2 * margin) * 350) / 320;
        banerlayoutParams.width = MainApplication.W - 2 * margin;
        rcrl_banner.setLayoutParams(banerlayoutParams);


        // A missing or empty id ends the activity before the banner is set up; onResume checks id
        // again, so no request goes out without it.
        id = getIntent().getStringExtra("id");
        if (id == null || id.isEmpty()) {
            BaseTool.toast("参数错误");
            finish();
            return;
        }
        initBanner();

    }


    /**
     * Scales a size from a 375-wide design to the screen width W; with W=1080, 27 becomes
     * (1080/375.0)*27 = 77.76, truncated to 77.
     */
    public int getRealySize(int size) {
        return (int) ((MainApplication.W / 375.0) * size);
    }


    /**
     * The banner is started here with no images; initUI supplies them later through update once
     * the detail reply arrives.
     */
    private void initBanner() {
        //设置banner样式
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置图片加载器
        mBanner.setImageLoader(new MyBannerImageLoader());
        //设置自动轮播
        mBanner.isAutoPlay(true);
        //设置轮播时间
        mBanner.setDelayTime(5000);
        //设置指示器位置
        mBanner.setIndicatorGravity(BannerConfig.CENTER);

        //banner设置方法全部调用完毕时最后调用
        mBanner.start();

    }


    private static final int LOAD_UPDATE_COMPLETE = 1;

    /**
     * The handler is created with the activity on the main thread, so a LOAD_UPDATE_COMPLETE
     * message sent from getData's callback runs initUI on that thread; other message codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_UPDATE_COMPLETE) {
                initUI();
            }
        }
    };


    /**
     * Latest album detail object. getData writes it, and initUI, the buy button and checkAdddress
     * read it; it stays null until the first reply that carries a data object.
     */
    JSONObject dateInfo;

    /**
     * Posts the album id and, on code 1, stores the data object in dateInfo and, when it is not
     * null, signals the handler; other codes show the server's msg or a default text.
     */
    private void getData() {
        HttpUtils instance = HttpUtils.getInstance(this);
        HashMap<String, String> param = new HashMap<>();
        param.put("id", id);
        instance.post("https://api.radio.example//api/v1.album/detail", param, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Non-200 replies are dropped without a message, so the screen keeps what it
                // already showed.
                if (response.code() == 200) {
                    String json = response.body().string();
                    if (BaseTool.isEmpty(json)) return;

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.optInt("code") == 1) {

                            dateInfo = jsonObject.optJSONObject("data");
                            if (dateInfo == null) return;
                            mHandler.sendEmptyMessage(LOAD_UPDATE_COMPLETE);


                        } else {
                            String message = "服务器打盹了";
                            if (jsonObject.has("msg")) {
                                message = jsonObject.optString("msg");
                            }
                            BaseTool.runOnUiToast(mContext, message);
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

    /**
     * Loads the user's address to decide where buying leads. Both callbacks first dismiss the
     * progress dialog on the UI thread, because any reply or failure ends the wait.
     */
    private void checkAdddress() {

        progressDialogUtil.show(" ", true);
        // The album data buy was tapped with (clickFun waits for it); a detail reply without data
        // that comes before the address reply sets dateInfo to null.
        final JSONObject info = dateInfo;
        HttpUtils instance = HttpUtils.getInstance(this);
        HashMap<String, String> param = new HashMap<>();
        instance.post("https://api.radio.example//api/v1.address/get", param, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogUtil.dismiss();
                    }
                });

                if (response.code() == 200) {
                    String json = response.body().string();
                    if (BaseTool.isEmpty(json)) return;

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.optInt("code") == 1) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            // A missing data object, or one without a mobile field, counts as no
                            // usable address, so the user goes to MyAddressActivity instead of
                            // paying.
                            if (data == null || !data.has("mobile")) {

                                Intent intent = new Intent(mContext, MyAddressActivity.class);
                                BaseTool.openSence(mContext, intent);
                            } else {
                                Intent intent = new Intent(mContext, PayActivity.class);
                                // id must be numeric text here, because parseInt turns it into an
                                // int; money is the price label's text, including the ￥ prefix
                                // that initUI added.
                                intent.putExtra("id", Integer.parseInt(id));
                                intent.putExtra("money", tv_album_price.getText().toString());
                                intent.putExtra("typ", "album");
                                intent.putExtra("info", info.optString("name"));
                                BaseTool.openSence(mContext, intent);
                            }


                        } else {
                            String message = "服务器打盹了";
                            if (jsonObject.has("msg")) {
                                message = jsonObject.optString("msg");
                            }
                            BaseTool.runOnUiToast(mContext, message);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();

                        BaseTool.runOnUiToast(mContext, e.getMessage());
                    }

                } else if (response.code() == 401) {
                    // A 401 opens the login prompt on the UI thread; any other non-200 status only
                    // closes the progress dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noLogin();
                        }
                    });

                }

            }

            @Override
            public void failed(IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogUtil.dismiss();
                    }
                });
                BaseTool.runOnUiToast(mContext, e.getMessage());
            }
        });
    }

    /**
     * Confirming clears the stored token and opens LoginSelectActivity with canback set;
     * cancelling just closes the dialog.
     */
    private void noLogin() {
        AlertConfirmDialog alertConfirmDialog = new AlertConfirmDialog(this, "提示", "您的登录信息已过期，请重新登录", "去登陆", "算了");
        alertConfirmDialog.setOnCertainButtonClickListener(new AlertConfirmDialog.OnCertainButtonClickListener() {

            @Override
            public void onCertainButtonClick() {
                SPUtils.setToken("");
                Intent intent = new Intent(mContext, LoginSelectActivity.class);
                intent.putExtra("canback", true);
                BaseTool.openSence(mContext, intent);

            }

            @Override
            public void onCancleButtonClick() {

            }

        });
        alertConfirmDialog.show();
    }

    /**
     * Banner image URLs; the list is reused and cleared before each refill, so images from an
     * earlier reply do not pile up.
     */
    ArrayList<String> IMGS = new ArrayList<>();

    private void initUI() {

        if (dateInfo == null) return;
        // Glide rejects a destroyed activity, so the description image is loaded only while the
        // activity is alive.
        if (mContext != null && !mContext.isDestroyed()) {
            Glide.with(mContext).load(dateInfo.optString("bottom_image_url")).into(iv_album_des);
        }

        // is_vip picks vip_price over price; for example, is_vip true with vip_price 9.9 shows
        // ￥9.9.
        boolean isVip = dateInfo.optBoolean("is_vip");
        if (isVip) {
            tv_album_price.setText("￥" + dateInfo.optString("vip_price"));
        } else {
            tv_album_price.setText("￥" + dateInfo.optString("price"));
        }


        // is_buy 0 shows the buy panel and the price; any other value shows the bought panel and
        // hides the price.
        if (dateInfo.optInt("is_buy") == 0) {

            ll_no_buy.setVisibility(View.VISIBLE);
            ll_has_buy.setVisibility(View.GONE);
            ll_album_price.setVisibility(View.VISIBLE);
        } else {
            ll_no_buy.setVisibility(View.GONE);
            ll_has_buy.setVisibility(View.VISIBLE);
            ll_album_price.setVisibility(View.GONE);
        }


        JSONArray imageArray = dateInfo.optJSONArray("images_url");
        // An absent or empty images_url leaves the banner's earlier images in place; null and
        // empty entries are skipped.
        if (imageArray != null && imageArray.length() > 0) {
            IMGS.clear();
            for (int i = 0; i < imageArray.length(); i++) {
                String img = (String) imageArray.opt(i);
                if (img == null || img.isEmpty()) continue;
                IMGS.add(img);

            }


            //设置图片集合
            mBanner.update(IMGS);
        }

    }

    /**
     * The data is fetched again on every resume, so returning from PayActivity or the address
     * screen reloads is_buy and the price.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (id != null && !id.isEmpty()) {
            getData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages, so initUI cannot run after the activity is destroyed.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }


    /**
     * Wired by AlbumActivity_ViewBinding; rl_btn_jiemu and rl_btn_play lead to the same
     * AlbumDetailActivity screen.
     */
    @OnClick(value = {R.id.iv_back, R.id.rl_btn_jiemu, R.id.rl_btn_buy, R.id.rl_btn_play})
    public void clickFun(View v) {

        Intent it = null;
        switch (v.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(AlbumActivity.this);
                break;
            case R.id.rl_btn_jiemu:
                it = new Intent(AlbumActivity.this, AlbumDetailActivity.class);
                it.putExtra("id", id);
                BaseTool.openSence(AlbumActivity.this, it);
                break;
            case R.id.rl_btn_buy:
                // Buy waits for the first detail reply, because checkAdddress reads the album name
                // from dateInfo.
                if (dateInfo == null) {
                    BaseTool.toast("等待数据加载完成");
                    break;
                }
                checkAdddress();
                break;
            case R.id.rl_btn_play:
                it = new Intent(AlbumActivity.this, AlbumDetailActivity.class);
                it.putExtra("id", id);
                BaseTool.openSence(AlbumActivity.this, it);
                break;

        }

    }
}
