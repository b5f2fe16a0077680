/*
 * Shows the user's albums as pages of a ViewPager, fetching them from the server one page at a
 * time and appending one inflated card view per album. getData posts the current page number, and
 * the network callback stores the returned JSON array in jsonListData and sends LOAD_COMPLETE to
 * mHandler. The handler then runs initDataUi, which builds the cards, refreshes the adapter and
 * advances page. isLoading is shared by both sides so that only one request is in flight, and
 * selecting the last page starts the next fetch. Tapping a card's image opens either a web dialog
 * or the album detail screen, depending on the album's data type.
 */
package com.obnenia.autofm.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.MyAlbumAdapter;
import com.obnenia.autofm.bean.AlbumBean;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.view.dialog.CopyExpCodeDialog;
import com.obnenia.autofm.view.dialog.WebviewDialog;
import com.obnenia.autofm.view.webview.MyWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAlbumActivity extends AuthActivity {

    private String TAG = MyAlbumActivity.class.getSimpleName();
    /**
     * Set to this in onCreate before getData runs; the callbacks and click listeners cast it to
     * Activity or BaseActivity for toasts, dialogs and navigation.
     */
    public Context mContext;

    @BindView(R.id.viewpager)
    ViewPager viewpager;


    /**
     * Wraps list_view, the same list that initDataUi appends to, so notifyDataSetChanged is what
     * makes newly added pages appear.
     */
    MyAlbumAdapter adapter;
    /**
     * Handoff from the network callback to initDataUi: written in success, then read and cleared
     * after LOAD_COMPLETE. getData resets it to null before each request.
     */
    JSONArray jsonListData;
    private static final int LOAD_COMPLETE = 1;
    /**
     * Album beans kept in step with list_view, with one entry per page in server order.
     */
    List<AlbumBean> list = new ArrayList<>();
    /**
     * Page number sent with the next request. It starts at 1 and is incremented only in
     * initDataUi, so a failed reply, or one without code 1 and a data array, leaves it unchanged
     * for the retry.
     */
    private int page = 1;
    /**
     * Keeps getData from starting a second request while one is in flight. Set before posting,
     * cleared at the end of initDataUi or on a reply that brings no page.
     */
    boolean isLoading = false;

    /**
     * One inflated card per album and the adapter's backing list; its size is the page count that
     * onPageSelected compares against.
     */
    private List<View> list_view = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_album);
        mContext = this;

        //设置统一背景色
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        // Binding must come before initViewAndEvent, which uses viewpager.
        ButterKnife.bind(this);
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

        initViewAndEvent();
        getData();
    }


    @OnClick({R.id.iv_close})
    public void clickFun(View view) {

        if (view.getId() == R.id.iv_close) {
            BaseTool.closeSence(this);
        }

    }

    /**
     * The adapter starts on the empty list_view. The 20dp page margin is converted to pixels by
     * BaseTool.dipTopx.
     */
    private void initViewAndEvent() {
        adapter = new MyAlbumAdapter(list_view);
        viewpager.setAdapter(adapter);
        viewpager.setPageMargin(BaseTool.dipTopx(this, 20));
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // load the next page when the last page is reached
                if (position + 1 >= list_view.size()) {
                    // With 3 pages, selecting index 2 gives 3 >= 3 and requests more, while index
                    // 1 gives 2 < 3 and does nothing. Repeated selections while a request is
                    // pending are stopped by the isLoading guard.
                    getData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns at once while a request is pending. Every exit of the callback either clears
     * isLoading or posts LOAD_COMPLETE, which leaves the flag for initDataUi to clear.
     */
    private void getData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        jsonListData = null;
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        // The request body carries only the page number, as a string.
        HashMap map = new HashMap();
        map.put("page",""+page);
        httpUtils.post("https://api.fmapp.example//api/v1.album/my", map,new HttpUtils.MyCallback() {

            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    // Reads the whole body. An empty body is treated as no page: the flag is
                    // cleared and nothing is shown.
                    String resStr = response.body().string();
                    if (BaseTool.isEmpty(resStr)) {
                        isLoading = false;
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resStr);
                        // Only code 1 with a data array is handed to the handler. getJSONArray
                        // throws JSONException when data is missing or is not an array, and that
                        // lands in the catch. The return skips the flag reset so that initDataUi
                        // can do it.
                        if (jsonObject.optInt("code") == 1) {
                            jsonListData = jsonObject.getJSONArray("data");

                            if (null != jsonListData) {
                                mHandler.sendEmptyMessage(LOAD_COMPLETE);
                                return;
                            }
                        }
                        // Reached when code is not 1; the flag is cleared without a toast.
                        isLoading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isLoading = false;

                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

                    }
                } else {
                    // A non-200 status clears the flag and shows the HTTP status message.
                    isLoading = false;
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                // A transport failure clears the flag and shows the exception message.
                isLoading = false;
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

            }
        });
    }

    /**
     * Runs via mHandler after a successful fetch. Entries that are not JSON objects are skipped.
     * The adapter refresh, page++ and the flag reset run even for an empty array, so an empty
     * batch still advances the page.
     */
    private void initDataUi() {
        if (null != jsonListData && jsonListData.length() > 0) {
            for (int i = 0; i < jsonListData.length(); i++) {
                JSONObject object = jsonListData.optJSONObject(i);
                if (null != object) {
                    AlbumBean albumBean = DataInitTool.initAlbumWithJson(object);
                    // Inflating with a null parent ignores the card root's XML layout params.
                    View view = LayoutInflater.from(this).inflate(R.layout.fragment_my_album, null);
                    ImageView ivMyAlbum = view.findViewById(R.id.iv_my_album);
                    Button btn_exp = view.findViewById(R.id.btn_exp);



                    // optString gives "" for missing keys, so an absent exp_no takes the toast
                    // branch. The values are final so the click listener can capture them.
                    final String exp_no = object.optString("exp_no");
                    final String exp_detail_link = object.optString("exp_detail_link");
                    final String empty_exp_tip = object.optString("empty_exp_tip");
                    // optBoolean gives false when the key is missing, which hides the button.
                    if (object.optBoolean("show_exp_btn")){
                        btn_exp.setVisibility(View.VISIBLE);
                        btn_exp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!BaseTool.isEmpty(exp_no)) {
                                    CopyExpCodeDialog dialog = new CopyExpCodeDialog(mContext, exp_no, exp_detail_link);
                                    dialog.show();
                                }else{
                                    BaseTool.toast(empty_exp_tip+"");
                                }

                            }
                        });
                    }else{
                        btn_exp.setVisibility(View.GONE);
                    }


                    Glide.with(this).load(albumBean.getImage()).into(ivMyAlbum);

                    ivMyAlbum.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {

                                                         // "vip_reward" albums open their link in a
                                                         // WebviewDialog. Any other type opens
                                                         // AlbumDetailActivity with id and name as string
                                                         // extras, so an id of 42 is passed as "42".
                                                         if ("vip_reward".equals(albumBean.getData_type())) {
                                                             WebviewDialog dialog = new WebviewDialog();
                                                             dialog.setUrl(albumBean.getLink());
                                                             dialog.show(((BaseActivity) mContext).getSupportFragmentManager(), null);
                                                         } else {

                                                             Intent intent = new Intent(mContext, AlbumDetailActivity.class);
                                                             intent.putExtra("id", "" + albumBean.getId());
                                                             intent.putExtra("fmName", "" + albumBean.getName());
                                                             BaseTool.openSence((BaseActivity) mContext, intent);
                                                         }
                                                     }
                                                 }
                    );

                    // Both lists grow together so that bean and view indices stay aligned.
                    list.add(albumBean);
                    list_view.add(view);
                }
            }
            // Clearing stops the same batch from being rebuilt if initDataUi runs again.
            jsonListData = null;
        }
        adapter.notifyDataSetChanged();
        page++;
        isLoading = false;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread, so initDataUi touches views there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    // A reply that lands after onDestroy posts this too late to be dropped there.
                    if (!isDestroyed()) {
                        initDataUi();
                    }
                    break;
            }

        }
    };

    /**
     * Sets up a MyWebView: JavaScript, file access, pinch zoom without on-screen controls, default
     * caching, single-column layout, DOM storage, database and form saving, and geolocation.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebViewConfig(MyWebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportMultipleWindows(false);


        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        //设置定位的数据库路径
        webView.getSettings().setGeolocationEnabled(true);
        // getDir creates the directory if needed and returns a private per-app location for the
        // geolocation database.
        webView.getSettings().setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());

        webView.getSettings().setSaveFormData(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);


        // setMixedContentMode exists only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }


        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);

    }


    public void onDestroy() {
        super.onDestroy();
        // Drops any queued LOAD_COMPLETE so initDataUi does not run on a destroyed screen. The
        // isDestroyed check covers messages posted after this point.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);


    }

}
