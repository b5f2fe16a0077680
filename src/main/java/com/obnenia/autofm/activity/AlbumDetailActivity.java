/*
 * Shows one album: two POST requests keyed by the id intent extra fetch its detail and its item
 * list. Each network callback stores the parsed JSON in a field and posts LOAD_END or
 * LIST_LOAD_END to mHandler, which runs initViews or initList on the main thread to fill the
 * header and the RecyclerView. Play requests from the header button or a row tap show a purchase
 * dialog unless the detail reported is_buy as 1. Otherwise they pass list, fmid and fmName to the
 * IServiceDataTrans play service. The play/pause icons and highlighted row follow the service
 * state, both on load and through the IBaseActivityToFMDetailActivity callbacks.
 */
package com.obnenia.autofm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.AlbumContentAdapter;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IBaseActivityToFMDetailActivity;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.TintBar;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.dialog.BaseConfirmDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：合集信息
 */
public class AlbumDetailActivity extends UnAuthActivity implements IBaseActivityToFMDetailActivity {

    /**
     * Its background is switched between transparent and the main colour by the collapse listener
     * in setTitleToCollapsingToolbarLayout.
     */
    @BindView(R.id.toolbar_base)
    Toolbar toolbar_base;
    private String TAG = AlbumDetailActivity.class.getSimpleName();

    @BindView(R.id.tv_colls_title)
    TextView tv_colls_title;
    @BindView(R.id.tv_colls_title2)
    TextView tv_colls_title2;
    @BindView(R.id.tv_colls_playtime)
    TextView tv_colls_playtime;
    @BindView(R.id.tv_list_count)
    TextView tv_list_count;
    @BindView(R.id.iv_fm_detail_bg)
    ImageView iv_fm_detail_bg;

    @BindView(R.id.iv_fm_btn_play)
    ImageView iv_fm_btn_play;
    @BindView(R.id.iv_fm_btn_pause)
    ImageView iv_fm_btn_pause;

    @BindView(R.id.appBar)
    AppBarLayout appBarLayout;
    @BindView(R.id.public_rv)
    RecyclerView rv;

    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;

    /**
     * Created in initEventAndData over the same list instance as the list field, so items appended
     * by initList appear once notifyDataSetChanged runs.
     */
    AlbumContentAdapter adapter;

    JSONObject mainData;
    JSONArray jsonList;
    JSONArray mainList;
    /**
     * This instance is never replaced, only appended to, because both the adapter and the play
     * service are handed this same object.
     */
    ArrayList<MusicBean> list = new ArrayList<>();

    private AlbumDetailActivity mContext;

    /**
     * Sent as the request id and compared with the service's playing id in isCurrFmPlay; a missing
     * extra leaves it null.
     */
    String fmid;
    String fmName;
    /**
     * Set to true only by initViews when the detail has is_buy equal to 1, and never reset. Until
     * the detail reply arrives, every play tap opens the purchase dialog.
     */
    boolean is_focus = false;

    /**
     * Starts as null, so the first offset callback always matches one of the branches and applies
     * its view changes.
     */
    private CollapsingToolbarLayoutState state;

    /**
     * Supplied by setIServiceDataTrans or fetched lazily from MainApplication; it can still be
     * null, so every use checks it first.
     */
    IServiceDataTrans mServiceDataTrans;

    @OnClick({R.id.iv_back, R.id.rl_btn_play})
    public void OnClickFun(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.rl_btn_play:
                playBtnClick();
                break;
        }
    }

    /**
     * Without a purchase only the dialog is shown. If the service is playing this album, the tap
     * pauses it. If the service is playing another album or is idle, the tap sets this album's id
     * and name and starts at item 0.
     */
    private void playBtnClick() {
        if (!is_focus) {
            showBuy();
            return;
        }
        if (mServiceDataTrans == null) {
            mServiceDataTrans = MainApplication.getmServiceDataTrans();
        }
        if (mServiceDataTrans == null) {
            BaseTool.toast("播放服务异常");
            return;
        }
        // The current list is handed over before the playing check, so even a pause tap resets the
        // service's play list to this album's items.
        mServiceDataTrans.initServicePlayList(list);
        if (mServiceDataTrans.isPlayingMusic()) {
            if (isCurrFmPlay()) {
                mServiceDataTrans.pauseList();
            } else {
                mServiceDataTrans.setPlayingFMId(fmid);
                mServiceDataTrans.setListName(fmName);
                mServiceDataTrans.playList(0);
            }
        } else {
            mServiceDataTrans.setPlayingFMId(fmid);
            mServiceDataTrans.setListName(fmName);
            mServiceDataTrans.playList(0);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        // Stored so the anonymous callbacks and dialog listener can reach the activity.
        mContext = this;
        ButterKnife.bind(this);
        // Registers this activity for the play-position and play/pause callbacks handled at the
        // end of the class.
        setIBaseActivityToFMDetailActivityListener(this);
        // fmName may be absent here; initViews then fills it from the detail's name.
        fmid = getIntent().getStringExtra("id");
        fmName = getIntent().getStringExtra("fmName");
        TintBar.fitTitleBar(this, findViewById(R.id.toolbar_base));
        // Must run after ButterKnife.bind, because it uses rv and appBarLayout.
        initEventAndData();
    }

    protected void showBuy() {
        // The dialog is not cancelable, so it can be left only through its two buttons.
        BaseConfirmDialog dialog = new BaseConfirmDialog(this, "该专辑限时出售", "立即购买，获得更多体验。", "立即购买", "算了");
        dialog.setCancelable(false);
        dialog.setOnCertainButtonClickListener(new BaseConfirmDialog.OnCertainButtonClickListener() {
            @Override
            public void onCertainButtonClick() {
                Intent intent = new Intent(mContext, AlbumActivity.class);
                intent.putExtra("id", fmid);
                BaseTool.openSence(mContext, intent);
                // Finishing removes this screen from the back stack, so going back from
                // AlbumActivity does not return here.
                AlbumDetailActivity.this.finish();
            }

            @Override
            public void onCancleButtonClick() {

            }
        });
        dialog.show();
    }

    /**
     * Runs on the main thread from mHandler after the detail reply. Missing text fields become
     * empty strings through optString; for example, items_count 12 shows as 12 followed by the
     * suffix.
     */
    private void initViews() {
        if (mainData != null) {
            if (mainData.optInt("is_buy") == 1) is_focus = true;
            tv_list_count.setText(mainData.optString("items_count") + "个节目");
            tv_colls_title.setText(mainData.optString("name"));
            tv_colls_title2.setText(mainData.optString("name"));
            // AlbumActivity sends only id; the list name then comes from the detail.
            if (fmName == null) fmName = mainData.optString("name");
            tv_colls_playtime.setText(mainData.optString("play_count") + "次播放");
            // Glide refuses to start a load for a destroyed activity, so the image is skipped if
            // the reply arrives after the screen closed.
            if (mContext != null && !mContext.isDestroyed()) {
                JSONArray array = mainData.optJSONArray("images_url");
                if (array != null && array.length() > 0) {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.mipmap.icon_pre_fm)
                            .error(R.mipmap.icon_pre_fm)
                            .fallback(R.mipmap.icon_pre_fm)
                            .encodeQuality(90)
                            .placeholder(R.mipmap.icon_pre_fm)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL);
                    // Only the first image URL is used as the header background.
                    Glide.with(mContext).load((String) array.opt(0)).apply(options).into(iv_fm_detail_bg);
                }
            }

        }
        // Refreshes the play/pause icons even when mainData is null, because isCurrFmPlay needs
        // only fmid and the service.
        initUI();
    }

    /**
     * Items of the items reply are appended, not replaced. jsonList is cleared after use so a
     * repeated message does not add the same items twice.
     */
    private void initList() {
        if (jsonList != null && jsonList.length() > 0) {
            ArrayList<MusicBean> list = new ArrayList<>();
            for (int i = 0; i < jsonList.length(); i++) {
                list.add(DataInitTool.initMusicWithJson(jsonList.optJSONObject(i)));
            }
            this.list.addAll(list);
            jsonList = null;
        }
        // Runs even when nothing was appended, so the adapter also redraws for an empty reply.
        adapter.notifyDataSetChanged();
    }


    protected void initEventAndData() {
        adapter = new AlbumContentAdapter(this, list);
        // Unlike the header button, a row tap never pauses: it always sets this album as the
        // playing one and starts the tapped position.
        adapter.setListener(new AlbumContentAdapter.ISetItemOnClickListener() {
            @Override
            public void setPlayMusicPosition(int position) {
                if (!is_focus) {
                    showBuy();
                    return;
                }
                if (mServiceDataTrans == null)
                    mServiceDataTrans = MainApplication.getmServiceDataTrans();
                if (mServiceDataTrans == null)
                    return;
                mServiceDataTrans.setPlayingFMId(fmid);
                mServiceDataTrans.setListName(fmName);
                mServiceDataTrans.initServicePlayList(list);
                mServiceDataTrans.playList(position);
            }
        });
        // The layout manager must be set before the adapter for the list to lay out.
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
        setTitleToCollapsingToolbarLayout();
        // Detail and items are fetched in parallel; their callbacks may finish in either order,
        // and only the items reply writes jsonList.
        getData();
        getItems();
    }

    private void getItems() {
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<>();
        // String concatenation turns a null fmid into the text null in the request.
        map.put("id", "" + fmid);
        httpUtils.post("https://api.audio-host.example//api/v1.album/items", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // A non-200 status shows the status message as a toast, while a 200 reply whose
                // code is not 1 is dropped silently.
                if (response.code() == 200) {
                    String json = response.body().string();
                    if (BaseTool.isEmpty(json)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.optInt("code") == 1) {
                            // The field is written from the callback and read by initList only
                            // after the handler message, so the UI thread is the one that touches
                            // the list.
                            jsonList = jsonObject.optJSONArray("data");
                            mHandler.sendEmptyMessage(LIST_LOAD_END);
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


    private void getData() {
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + fmid);
        httpUtils.post("https://api.audio-host.example//api/v1.album/detail", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    String json = response.body().string();
                    if (BaseTool.isEmpty(json)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        if (jsonObject.optInt("code") == 1) {
                            // The detail may carry its own item array under "list"; it is kept in
                            // mainList, so it cannot replace the items reply's array in jsonList.
                            JSONObject data = jsonObject.optJSONObject("data");
                            // mainData is assigned even when data is null; initViews then skips
                            // the header and only refreshes the icons.
                            mainData = data;
                            if (data != null) {
                                mainList = data.optJSONArray("list");
                            }
                            mHandler.sendEmptyMessage(LOAD_END);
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
     * Message codes that mHandler dispatches: LOAD_END goes to initViews for the detail, and
     * LIST_LOAD_END goes to initList for the items.
     */
    private final int LOAD_END = 1;
    private final int LIST_LOAD_END = 2;
    /**
     * The no-argument constructor binds the handler to the looper of the thread creating the
     * activity, which is the main thread. This lets network callbacks reach the views safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_END:
                    initViews();
                    break;
                case LIST_LOAD_END:
                    initList();
                    break;
            }
        }
    };

    /**
     * Uses the pause flag supplied by the service callback instead of asking the service. Reading
     * mServiceDataTrans here cannot hit null, because isCurrFmPlay returned true only with a
     * non-null service.
     */
    private void initUI(boolean isPaused) {
        if (isCurrFmPlay()) {
            if (!isPaused) {
                iv_fm_btn_pause.setVisibility(View.VISIBLE);
                iv_fm_btn_play.setVisibility(View.GONE);
                adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
            } else {
                iv_fm_btn_pause.setVisibility(View.GONE);
                iv_fm_btn_play.setVisibility(View.VISIBLE);
                adapter.setCurrPlayIndex(-1);
            }
        } else {
            iv_fm_btn_pause.setVisibility(View.GONE);
            iv_fm_btn_play.setVisibility(View.VISIBLE);
            adapter.setCurrPlayIndex(-1);
        }
    }

    /**
     * Same rules as the overload, but it asks the service whether music is playing. A row index of
     * -1 clears the adapter's highlight.
     */
    private void initUI() {
        if (isCurrFmPlay()) {
            if (mServiceDataTrans.isPlayingMusic()) {
                iv_fm_btn_pause.setVisibility(View.VISIBLE);
                iv_fm_btn_play.setVisibility(View.GONE);
                adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
            } else {
                iv_fm_btn_pause.setVisibility(View.GONE);
                iv_fm_btn_play.setVisibility(View.VISIBLE);
                adapter.setCurrPlayIndex(-1);
            }
        } else {
            iv_fm_btn_pause.setVisibility(View.GONE);
            iv_fm_btn_play.setVisibility(View.VISIBLE);
            adapter.setCurrPlayIndex(-1);
        }
    }

    /**
     * True only when fmid, the service and its playing id are all non-null and equal; for example,
     * fmid 12 against a service playing 12 gives true, and against 7 gives false.
     */
    private boolean isCurrFmPlay() {
        if (fmid == null || mServiceDataTrans == null || mServiceDataTrans.getPlayingFMId() == null || !mServiceDataTrans.getPlayingFMId().equals(fmid))
            return false;
        return true;
    }

    private void setTitleToCollapsingToolbarLayout() {
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offset 0 means fully expanded: the title is hidden. An offset at or past four
                // fifths of the scroll range shows the title on the main colour. Anything between
                // gives a transparent bar. With a range of 333, integer arithmetic gives 1332/5 =
                // 266, so offset -266 collapses and -265 is intermediate.
                if (offset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;//修改状态标记为展开
                        tv_colls_title.setVisibility(View.GONE);// 隐藏标题
                    }
                } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange() * 4 / 5) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        tv_colls_title.setVisibility(View.VISIBLE);// 显示标题
                        toolbar_base.setBackgroundColor(getResources().getColor(R.color.main_base_bg));
                        state = CollapsingToolbarLayoutState.COLLAPSED;//修改状态标记为折叠
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        toolbar_base.setBackgroundColor(getResources().getColor(R.color.transparent));
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;//修改状态标记为中间
                    }
                }
            }
        });
    }

    /**
     * Tracks the last applied state, so views change only when the state changes, not on every
     * scroll pixel.
     */
    private enum CollapsingToolbarLayoutState {
        EXPANDED,//展开状态
        COLLAPSED,//折叠状态
        INTERNEDIATE //中间状态
    }


    @Override
    protected void setIServiceDataTrans(IServiceDataTrans mServiceDataTrans) {
        this.mServiceDataTrans = mServiceDataTrans;
    }

    /*
         通知 数据变化
     */

    @Override
    public void changeMusicPosition(int playPosition) {
        // The null check covers a callback arriving while the adapter is unset.
        if (adapter != null)
            adapter.setCurrPlayIndex(playPosition);
    }

    @Override
    public void changeMusicPausePosition() {
    }

    @Override
    public void refreshPlayPauseView(boolean isPause) {
        initUI(isPause);
    }

}
