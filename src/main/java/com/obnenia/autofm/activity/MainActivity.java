/*
 * Runs the home screen: a paged list of broadcast items, a banner carousel, a user header and a
 * highlight that marks the row now playing in the playback service. The requests for the list,
 * banners, user info and version check each store their parsed JSON in a field and post a message
 * to mHandler. handleMessage then updates the views from that field on the thread that created the
 * activity. onCreate binds the views, loads the first page and starts a polling loop that keeps
 * the highlight in step with the service, and onResume requests user info, banners and update info
 * again. Playing a row hands the whole list to the service under the play list id "-1", which
 * isPlayingMain later checks to tell whether the home list is the one playing.
 */
package com.obnenia.autofm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.HomeItemNewAdapter;
import com.obnenia.autofm.adapter.MyBannerImageLoader;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IBaseActivityToMainActivity;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.JumpPageTools;
import com.obnenia.autofm.tools.MyLinearLayoutManager;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.MusicPlayWindow;
import com.obnenia.autofm.view.RadiusImageView;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself to setIBaseActivityToMainActivityListener in onCreate and implements that
 * interface's position and pause callbacks below.
 */
public class MainActivity extends UnAuthActivity implements IBaseActivityToMainActivity {
    private String TAG = MainActivity.class.getSimpleName();
    /**
     * Message what codes for mHandler; each one tells handleMessage which field a request has just
     * filled, and LOAD_COMPLETE means jsonListData holds a page.
     */
    private static final int LOAD_COMPLETE = 1;
    private static final int REFRESH_PLAY_STATE = -1;
    private static final int LOAD_UPDATE_COMPLETE = 9;
    private final int USER_INFO_LOAD_COMPLETE = 2;
    private final int BANNER_INFO_LOAD_COMPLETE = 3;

    /**
     * Link to the playback service, supplied by setIServiceDataTrans or fetched lazily from
     * MainApplication by the row tap, show_play_window and initDataUi; it stays null until one of
     * those finds it, and every use checks it first.
     */
    public IServiceDataTrans mServiceDataTrans;

    /**
     * Rows shown by the adapter; this same list object is given to the service as its play queue,
     * so row positions and queue positions match.
     */
    ArrayList<MusicBean> list = new ArrayList<>();
    HomeItemNewAdapter adapter;

    /**
     * page is the next page number to request, starting at 1; initDataUi raises it after each page
     * is handled and onRefresh sets it back to 1.
     */
    boolean isLoading = false;
    private int page = 1;

    /**
     * Last data from the version check, read by doUpdateApp.
     */
    JSONObject updateInfo;

    /**
     * Set to this activity in onCreate; the casts to Activity and BaseActivity below use it.
     */
    private static Context mContext;

    @BindView(R.id.public_rv)
    RecyclerView rv;

    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;

    @BindView(R.id.ll_all_fm)
    LinearLayout ll_all_fm;

    @BindView(R.id.iv_main_head_img)
    RadiusImageView iv_main_head_img;

    @BindView(R.id.iv_main_head_bg_vip)
    ImageView iv_main_head_bg_vip;

    @BindView(R.id.rl_main_head_bg_1)
    RelativeLayout rl_main_head_bg_1;

    @BindView(R.id.rl_main_head_bg_circle)
    RelativeLayout rl_main_head_bg_circle;

    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.home_banner)
    Banner mBanner;

    /**
     * Parsed replies that the network callbacks store and mHandler's cases read later;
     * jsonListData is cleared before each list request and again once it has been used.
     */
    JSONObject userInfo;
    JSONArray bannerList;
    JSONArray jsonListData;

    /**
     * Banner image URLs, one per bannerList entry in the same order, handed to mBanner.update.
     */
    ArrayList<String> IMGS = new ArrayList<>();

    /**
     * Rebuilds IMGS only when at least one banner arrived; an empty or missing list leaves the
     * current banner images in place. An entry without image_url gets an empty image, so IMGS
     * indices stay those of bannerList, which the click handler uses.
     */
    private void initBannerData() {
        if (bannerList != null && bannerList.length() >= 1) {
            IMGS.clear();
            for (int i = 0; i < bannerList.length(); i++) {
                JSONObject banner = bannerList.optJSONObject(i);
                IMGS.add(banner.optString("image_url"));
            }
            initBanner();
            mBanner.update(IMGS);
        }
    }

    MusicPlayWindow musicPlayWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        // ButterKnife.bind must follow setContentView and run before initEventAndData, which uses
        // the bound rv and refreshLayout.
        ButterKnife.bind(this);
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

        setIBaseActivityToMainActivityListener(this);
        initEventAndData();
        // Starts the play-state polling loop after a 1000 ms delay; handleMessage keeps it going
        // from then on.
        mHandler.sendEmptyMessageDelayed(REFRESH_PLAY_STATE, 1000);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // 电池优化白名单从 Android 6.0 起才有
        } else {
            // Asks the system to exempt this app from battery optimization only when it is not
            // already exempt; the check runs on every creation.
            if (!isIgnoringBatteryOptimizations()) {
                requestIgnoreBatteryOptimizations();
            }
        }
    }

    /**
     * Opens the full play window, or returns without one when no service can be found; any window
     * already open is dismissed first, so at most one is shown.
     */
    private void show_play_window() {
        if (mServiceDataTrans == null) {
            mServiceDataTrans = MainApplication.getmServiceDataTrans();
        }

        if (mServiceDataTrans == null) {
            return;
        }

        if (musicPlayWindow != null) {
            musicPlayWindow.dismissAllowingStateLoss();
            musicPlayWindow = null;
        }
        musicPlayWindow = new MusicPlayWindow();
        musicPlayWindow.show(((BaseActivity) mContext).getSupportFragmentManager(), null);
    }

    /**
     * Acts on a tapped banner by its link_type: "page" opens an in-app page through JumpPageTools
     * with link and the params id, "web" opens link in a web view without a title, and any other
     * value does nothing.
     */
    private void goBannerPage(JSONObject banner) {
        if (banner == null) {
            return;
        }
        String url = null;
        String link_type = banner.optString("link_type");
        String name = banner.optString("name");
        JSONObject jsonParams = banner.optJSONObject("params");
        String link = banner.optString("link");
        if (link_type != null && link_type.equals("page")) {
            JumpPageTools jumpPageTools = new JumpPageTools();
            // jsonParams comes from optJSONObject and is null when the banner has no "params"
            // object; the page then gets no id, as a link without one does.
            jumpPageTools.goPage(MainActivity.this, link, jsonParams == null ? null : jsonParams.optString("id"));
        } else if (link_type != null && link_type.equals("web")) {
            url = link;
            // Placeholders are filled only once userInfo has loaded, and before that the link
            // opens unchanged; for example a link ending in uid={userId} becomes uid=42 for
            // user_id 42, and {token} takes the token stored in SPUtils.
            if (userInfo != null) {
                if (url.contains("{userId}")) {
                    url = url.replace("{userId}", userInfo.optString("user_id"));
                }

                if (url.contains("{token}")) {
                    url = url.replace("{token}", SPUtils.getToken());
                }

            }
            BaseTool.startWebviewNoTitle(this, url);
        }
    }

    /**
     * Wires up the list, its two click handlers and the pull listener, then requests page 1;
     * onCreate runs it once, after the views are bound.
     */
    protected void initEventAndData() {

        adapter = new HomeItemNewAdapter(list, this);
        MyLinearLayoutManager mLayoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(adapter);

        adapter.setOnItemClickListener(new HomeItemNewAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // Tapping a row makes the whole home list the service's queue under list id "-1",
                // plays that row and then opens the play window.
                if (mServiceDataTrans == null) {
                    mServiceDataTrans = MainApplication.getmServiceDataTrans();
                }
                if (mServiceDataTrans != null) {
                    mServiceDataTrans.setListName("推荐");
                    mServiceDataTrans.setPlayingFMId("-1");
                    // Highlights the row at once instead of waiting for the next polling tick in
                    // changeUI.
                    adapter.setCurrPlayIndex(position);
                    mServiceDataTrans.initServicePlayList(list);
                    mServiceDataTrans.playMusicFromClick(position);
                }
                show_play_window();
            }
        });

        adapter.setOnPlayPauseClickListener(new HomeItemNewAdapter.OnPlayPauseClickListener() {
            @Override
            public void OnPlayPauseClick(View view, int position, boolean isPlaying) {
                // Unlike the row tap, this handler does not fetch the service from
                // MainApplication, so it does nothing while mServiceDataTrans is still null.
                if (mServiceDataTrans != null) {
                    mServiceDataTrans.setListName("推荐");
                    mServiceDataTrans.setPlayingFMId("-1");

                    // isPlaying is the state the adapter reports for the tap: true plays this row
                    // from the home queue, false pauses playback and clears the highlight.
                    if (isPlaying) {
                        adapter.setCurrPlayIndex(position);
                        mServiceDataTrans.initServicePlayList(list);
                        mServiceDataTrans.playMusicFromClick(position);
                    } else {
                        adapter.setCurrPlayIndex(-1);
                        mServiceDataTrans.pauseList();
                    }
                }
            }
        });

        // Load-more asks for the current page. Refresh resets page to 1 and clears isLoading, so
        // it starts even while another request is in flight, and initDataUi then replaces the
        // list.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isLoading = false;
                page = 1;
                getData();
            }
        });
        getData();
    }


    /**
     * Sets up and starts the carousel; initBannerData calls it each time new banner data arrives,
     * before mBanner.update.
     */
    private void initBanner() {
        mBanner.setBannerAnimation(Transformer.Default);
        //轮播播放属性
        mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
//设置自定义的图片加载器
        mBanner.setImageLoader(new MyBannerImageLoader());
//设置是否允许自动轮播播放
        mBanner.isAutoPlay(true);
//设置轮播间隔时间
        mBanner.setDelayTime(5000);
//指示器的位置
        mBanner.setIndicatorGravity(BannerConfig.CENTER);
//设置轮播图的监听
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes bannerList directly, which works because IMGS is built in the
                // same order; the length check skips a position that a shorter, newer list no
                // longer has.
                if (bannerList != null && bannerList.length() > position) {
                    goBannerPage(bannerList.optJSONObject(position));
                }
            }
        });
        // start is skipped once the activity is destroyed, since a banner reply can still arrive
        // after that.
        if (!((Activity) mContext).isDestroyed()) {
            mBanner.start();
        }
    }

    /**
     * Each of the four header buttons opens its own screen through BaseTool.openSence; any other
     * id falls to default and does nothing.
     */
    @OnClick({R.id.btn_home_search, R.id.btn_home_fm, R.id.rl_user_center, R.id.btn_scan})
    public void clickFun(View view) {
        switch (view.getId()) {
            case R.id.btn_home_search:
                BaseTool.openSence(MainActivity.this, new Intent(MainActivity.this, SearchActivity.class));
                break;

            case R.id.btn_home_fm:
                BaseTool.openSence(MainActivity.this, new Intent(MainActivity.this, FMActivity.class));
                break;

            case R.id.rl_user_center:
                BaseTool.openSence(MainActivity.this, new Intent(MainActivity.this, MyActivity.class));
                break;

            case R.id.btn_scan:
                BaseTool.openSence(MainActivity.this, new Intent(MainActivity.this, ScannerActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Requests the banners for the home position. Only an HTTP 200 reply with JSON code 1 and a
     * data array stores bannerList and posts BANNER_INFO_LOAD_COMPLETE; other replies leave the
     * old banners, and parse errors or network failures are shown as a toast.
     */
    private void getBanner() {
        final HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("position", "home");

        httpUtils.post("https://api.radio-service.example//api/v1.banner/getlist", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    //提交成功
                    String returnString = response.body().string();
                    if (BaseTool.isEmpty(returnString)) {
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(returnString);
                        if (jsonObject.optInt("code") == 1) {
                            bannerList = jsonObject.optJSONArray("data");
                            if (bannerList == null) {
                                return;
                            }
                            mHandler.sendEmptyMessage(BANNER_INFO_LOAD_COMPLETE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });
    }

    /**
     * Posts an empty form for the user's profile; on code 1 with a data object it stores userInfo
     * and posts USER_INFO_LOAD_COMPLETE, and otherwise the header keeps its last state.
     */
    private void getUserInfo() {
        final HttpUtils httpUtils = HttpUtils.getInstance(this);

        HashMap<String, String> map = new HashMap<String, String>();

        httpUtils.post("https://api.radio-service.example//api/user/getUserInfo", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    //提交成功
                    String returnString = response.body().string();
                    if (BaseTool.isEmpty(returnString)) {
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(returnString);
                        if (jsonObject.optInt("code") == 1) {
                            userInfo = jsonObject.optJSONObject("data");
                            if (userInfo == null) {
                                return;
                            }
                            mHandler.sendEmptyMessage(USER_INFO_LOAD_COMPLETE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });

    }

    /**
     * Fills the header from userInfo: the avatar through Glide, and the VIP styling.
     */
    private void intitUserUi() {
        if (userInfo == null) {
            return;
        }

        // The default head image stands in while the avatar loads, when the load fails and when
        // the model is null.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head)
                .fallback(R.mipmap.icon_default_head)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Glide is skipped for a destroyed activity, and an IllegalArgumentException it throws is
        // logged rather than passed on.
        if (!((Activity) mContext).isDestroyed()) {
            try {
                Glide.with(mContext)
                        .load(userInfo.optString("avatar")).apply(options)
                        .into(iv_main_head_img);

            } catch (IllegalArgumentException ia) {
                Log.e("try-catch:initUser", ia.getMessage());
            }
        }

        // Only an is_vip of exactly 1 gets the orange style; a missing field reads as 0 and, like
        // any other value, gets the grey style.
        if (userInfo.optInt("is_vip") == 1) {
            iv_main_head_bg_vip.setImageResource(R.mipmap.iv_icon_vip_orange);
            rl_main_head_bg_1.setBackgroundColor(getResources().getColor(R.color.orange));
            rl_main_head_bg_circle.setBackgroundResource(R.drawable.solid_circle_bg_orange);
        } else {
            iv_main_head_bg_vip.setImageResource(R.mipmap.iv_icon_vip_grey);
            rl_main_head_bg_1.setBackgroundColor(getResources().getColor(R.color._20));
            rl_main_head_bg_circle.setBackgroundResource(R.drawable.solid_circle_bg_white);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume repeats the version check and requests user info and banners again.
        checkAppUpdate();

        // Puts the highlight back on the service's play position when the home list is the one
        // playing.
        if (mServiceDataTrans != null) {
            if (isPlayingMain()) {
                if (mServiceDataTrans.isPlayingMusic()) {
                    adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
                } else {
                    adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
                }
            }
        }

        getUserInfo();

        getBanner();
    }

    /**
     * isLoading guards against overlapping requests; it is cleared in initDataUi, by onRefresh and
     * when the request brings no page (a failure, a non-200 reply, an empty body or a code other
     * than 1), which also ends the pull, so the user can pull again.
     */
    private void getData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Cleared before sending, so a later LOAD_COMPLETE cannot show a page from an earlier
        // request.
        jsonListData = null;
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<String, String>();
        // page is sent as a decimal string, for example "2" for the first load-more after a
        // refresh.
        map.put("page", "" + page);
        map.put("play_type", "order");
        // Stops both the refresh and load-more indicators as failed; it is posted with
        // runOnUiThread because it touches views.
        final Runnable loadFailed = () -> {
            isLoading = false;
            refreshLayout.finishRefresh(false);
            refreshLayout.finishLoadMore(false);
        };

        httpUtils.post("https://api.radio-service.example//api/v1.broadcast_api/items", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // Any status other than 200 shows the response message as a toast and then fails
                // the load.
                if (response.code() == 200) {
                    //提交成功
                    String returnString = response.body().string();
                    // An empty body counts as a failed load, so the pull indicators stop.
                    if (BaseTool.isEmpty(returnString)) {
                        runOnUiThread(loadFailed);
                        return;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(returnString);
                        // Success needs code 1 and a data object that holds a data array;
                        // getJSONArray throws when that inner array is missing, which leads to the
                        // catch, a toast and then loadFailed.
                        if (jsonObject.optInt("code") == 1) {
                            jsonObject = jsonObject.optJSONObject("data");
                            if (jsonObject != null) {
                                jsonListData = jsonObject.getJSONArray("data");
                                // The return skips loadFailed, so isLoading stays set until
                                // initDataUi runs from the handler.
                                mHandler.sendEmptyMessage(LOAD_COMPLETE);
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                } else {
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
                runOnUiThread(loadFailed);
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                runOnUiThread(loadFailed);
            }
        });
    }

    /**
     * Adds the page in jsonListData to list, replacing the list when page is 1, then notifies the
     * adapter and the service. For example, with 20 rows shown and 10 arriving for page 2, rows 20
     * to 29 are inserted and page becomes 3.
     */
    private void initDataUi() {
        if (mServiceDataTrans == null) {
            mServiceDataTrans = MainApplication.getmServiceDataTrans();
        }
        try {
            if (jsonListData != null && jsonListData.length() > 0) {
                // On page 1 the old rows are removed first, so a refresh shows only the new page.
                if (page == 1) {
                    int size = list.size();
                    list.clear();
                    adapter.notifyItemRangeRemoved(0, size);
                }
                ArrayList<MusicBean> tmpList = new ArrayList<>();

                // Rows are built in tmpList and added only after all of them parse; if
                // getJSONObject throws, none of this page's rows are added.
                for (int i = 0; i < jsonListData.length(); i++) {
                    MusicBean musicBean = DataInitTool.initMusicWithJson(jsonListData.getJSONObject(i));
                    tmpList.add(musicBean);
                }
                list.addAll(tmpList);
                adapter.notifyItemRangeInserted(list.size() - tmpList.size(), tmpList.size());
                // The service gets the grown list as its queue, so its positions keep matching the
                // rows.
                if (mServiceDataTrans != null) {
                    //重新赋值播放队列
                    mServiceDataTrans.initServicePlayList(list);
                }
                jsonListData = null;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        // page advances and isLoading clears whenever a LOAD_COMPLETE is handled, whether or not
        // any rows were added.
        page++;
        isLoading = false;
    }


    /**
     * Override through which the parent class supplies the service link; the handlers above also
     * fetch it from MainApplication when this has not run.
     */
    @Override
    protected void setIServiceDataTrans(IServiceDataTrans mServiceDataTrans) {
        this.mServiceDataTrans = mServiceDataTrans;
    }

    /**
     * Back asks for confirmation instead of leaving: only the positive button finishes the
     * activity, and the negative one just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setTitle("你确定退出APP？")
                .setPositiveButton("狠心离开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("我再逛逛", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                })
                .show();
    }

    /**
     * Sends this app's version name with platform "1"; on code 1 with a data object it stores
     * updateInfo and posts LOAD_UPDATE_COMPLETE, and doUpdateApp then passes that data to
     * BaseTool.checkAndUpdateApp.
     */
    private void checkAppUpdate() {
        final String version = BaseTool.getVersionName();
        final HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("version", version);
        map.put("platform", "1");

        httpUtils.post("https://api.radio-service.example//api/v1.version/check", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    //提交成功
                    String returnString = response.body().string();
                    if (BaseTool.isEmpty(returnString)) {
                        return;
                    }

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(returnString);
                        if (jsonObject.optInt("code") == 1) {
                            updateInfo = jsonObject.optJSONObject("data");
                            if (updateInfo == null) {
                                return;
                            }
                            mHandler.sendEmptyMessage(LOAD_UPDATE_COMPLETE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });
    }

    public void doUpdateApp() {
        BaseTool.checkAndUpdateApp(MainActivity.this, updateInfo);
    }



    /**
     * Created on the thread that constructs the activity, so handleMessage runs there and may
     * touch views; the network callbacks only store results in fields and post a what code here.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // REFRESH_PLAY_STATE is -1, a what value no other message uses; this case re-posts
                // itself every 2000 ms, so the loop runs from the first 1000 ms delay in onCreate
                // until onDestroy clears the handler queue.
                case REFRESH_PLAY_STATE:
                    // 每 2 秒刷新一次播放状态
                    changeUI();
                    mHandler.sendEmptyMessageDelayed(REFRESH_PLAY_STATE, 2000);
                    break;
                case LOAD_UPDATE_COMPLETE:
                    // A later version-check reply can set updateInfo to null before this message
                    // is handled.
                    if (updateInfo == null) {
                        return;
                    }
                    doUpdateApp();
                    break;
                case LOAD_COMPLETE:
                    // Both pull indicators are finished as successful before the rows are added.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    initDataUi();
                    break;
                case USER_INFO_LOAD_COMPLETE:
                    intitUserUi();
                // No break: a user-info message also runs initBannerData,
                // so the banner is rebuilt from whatever bannerList currently holds even if the
                // banner request has not finished; both handlers tolerate null data.
                case BANNER_INFO_LOAD_COMPLETE:
                    initBannerData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing every queued message and callback also drops reply messages still waiting, so
        // none of them reach the views after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * True only when the service's playing list id is "-1", the id set when a home row is played.
     */
    private boolean isPlayingMain() {
        return mServiceDataTrans != null && mServiceDataTrans.getPlayingFMId() != null && mServiceDataTrans.getPlayingFMId().equals("-1");
    }

    /**
     * Moves the highlight to the service's new track position, but only while the home list is the
     * one playing, since otherwise the position belongs to another list.
     */
    @Override
    public void changeMusicPosition(int pos) {
        if (isPlayingMain()) {
            if (null != adapter) {
                adapter.setCurrPlayIndex(pos);
            }
        }
    }

    @Override
    public void changeMusicPausePosition() {

        if (isPlayingMain()) {
            if (null != adapter) {
                adapter.setCurrPlayIndex(-1);
            }
        }
    }

    @Override
    public void refreshPlayPauseView(boolean isPause) {

    }

    /**
     * Runs every 2000 ms in the polling loop. It highlights the service's play position while the
     * home list is playing music and clears the highlight in every other case, including when
     * another list is playing.
     */
    private void changeUI() {

        if (isPlayingMain()) {
            if (null != this.adapter) {
                if (!mServiceDataTrans.isPlayingMusic()) {
                    adapter.setCurrPlayIndex(-1);
                } else {
                    adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
                }

            }
        } else {
            if (null != this.adapter) {
                adapter.setCurrPlayIndex(-1);
            }
        }

    }

    /**
     * Returns false when no PowerManager is available, which makes onCreate send the request.
     */
    private boolean isIgnoringBatteryOptimizations() {
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }


    /**
     * Opens the system prompt to exempt this package; any exception from building or starting the
     * intent is printed and ignored.
     */
    public void requestIgnoreBatteryOptimizations() {
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
