/*
 * Shows the user's favorite tracks in a paged, swipe-to-delete list, and can play the whole list
 * through the playback service behind IServiceDataTrans. getData posts a page number. Its callback
 * stores the parsed array in jsonListData and signals mHandler, which finishes the refresh
 * spinners and lets initDataUi turn each entry into a MusicBean. The screen marks the service
 * queue as its own by setting the playing id "-2". onResume, the play button and the listener
 * callbacks compare against that id to set isPlayingLike and choose which row to highlight.
 * Removing a favorite, by swipe or by the like toggle, goes through whenListChange so that
 * playback stays on the right track.
 */
package com.obnenia.autofm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.MyLikeAdapter;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IBaseActivityToFMDetailActivity;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.SlideRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的音乐
public class MyMusicActivity extends AuthActivity implements MyLikeAdapter.ISetItemOnClickListener, IBaseActivityToFMDetailActivity {

    @BindView(R.id.public_rv)
    SlideRecyclerView rv;
    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.iv_like_btn_play)
    ImageView iv_like_btn_play;
    @BindView(R.id.iv_like_btn_pause)
    ImageView iv_like_btn_pause;
    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;

    private String TAG = MyMusicActivity.class.getSimpleName();

    MyLikeAdapter adapter;
    /**
     * Holds the raw array of the latest page between the HTTP callback and initDataUi. getData
     * clears it before each request, and initDataUi clears it once its rows are added.
     */
    JSONArray jsonListData;
    /**
     * Rows shown by the adapter, and also the queue handed to the service. The adapter is built
     * over this same list, so changing it needs only a notify.
     */
    ArrayList<MusicBean> list = new ArrayList<>();
    /**
     * Next page to request. It starts at 1, only initDataUi advances it, and a pull to refresh
     * resets it.
     */
    private int page = 1;
    boolean isLoading = false;
    /**
     * This instance, which the network callbacks cast back to an Activity for toasts.
     */
    private Context mContext;
    /**
     * Values for msg.what on mHandler: the reply either carried a page or it did not.
     */
    private static final int LOAD_COMPLETE = 1;
    private static final int LOAD_FAILED = 2;
    /**
     * Set through setIServiceDataTrans or, on the first play click, from MainApplication, so it
     * can be null before then; onResume and whenListChange check for that.
     */
    IServiceDataTrans mServiceDataTrans;
    private boolean isPlayingLike = false;//正在播放的是否为我的喜欢列表

    /**
     * ButterKnife.bind has to run before initEventAndData, which uses rv and refreshLayout.
     * Registering this activity hooks up the IBaseActivityToFMDetailActivity callbacks at the end
     * of the class.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        setIBaseActivityToFMDetailActivityListener(this);
        // Request code 0 is the one that onRequestPermissionsResult checks.
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        initEventAndData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the screen, this resyncs the play icon and the highlighted row with the
        // service, since playback may have moved on or switched lists meanwhile. Nothing changes
        // while the service handle is still null.
        if (mServiceDataTrans != null) {
            if (mServiceDataTrans.isPlayingMusic()) {
                if (mServiceDataTrans.getPlayingFMId() != null && mServiceDataTrans.getPlayingFMId().equals("-2")) {//如果当前播放列表已经是我的喜欢列表，刷新状态
                    //正在播放我的喜欢列表
                    isPlayingLike = true;
                    adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
                } else {//非此列表，修改界面标识
                    isPlayingLike = false;
                }
            } else {//播放完成，初始化
                isPlayingLike = false;
            }
            initBtnStatus();
        }
    }

    /**
     * Removes the item at position from favorites on the server and, only when the reply has code
     * 1, removes it locally on the UI thread. position is the adapter index captured at swipe
     * time; the reply finds the item's row again, as the list may have changed meanwhile.
     */
    private void unlike(int position) {
        // The bean itself, not the index, is captured, so the reply can find the row again with
        // indexOf.
        MusicBean musicBean = list.get(position);
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("item_id", musicBean.getpId() + "");
        httpUtils.post("https://api.fm-service.example//api/v1.my/quitFavorite", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    String data = response.body().string();
                    if (BaseTool.isEmpty(data)) {
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.optInt("code") == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int index = list.indexOf(musicBean);
                                    // If the row is already gone, for example because a refresh
                                    // cleared the list, nothing is removed.
                                    if (index < 0) {
                                        return;
                                    }
                                    list.remove(index);
                                    // whenListChange must see the list after the removal, so that
                                    // its empty check and queue reload use only the remaining
                                    // rows.
                                    whenListChange(index);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            BaseTool.runOnUiToast((Activity) mContext, "操作失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                } else {
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

            }
        });
    }

    /**
     * 列表信息变动处理逻辑
     */
    private void whenListChange(int position) {
        // Called after the row at position has already left list. If the service is playing this
        // list: removing the playing row reloads the shorter list and starts at row 0, or pauses
        // if the list is now empty; removing an earlier row moves the highlight up by one (playing
        // 3, removing 1 highlights 2); a later row changes nothing. Otherwise the adapter is
        // simply refreshed.
        if (mServiceDataTrans != null && mServiceDataTrans.isPlayingMusic() && mServiceDataTrans.getPlayingFMId() != null && mServiceDataTrans.getPlayingFMId().equals("-2")) {//正在播放我的喜欢列表
            //1、正在播放的歌曲被删除了
            if (mServiceDataTrans.getPlayPosition() == position) {
                if (list.size() < 1) {
                    mServiceDataTrans.pauseList();
                } else {
                    mServiceDataTrans.initServicePlayList(list);
                    mServiceDataTrans.playList(0);
                }
            } else if (position < mServiceDataTrans.getPlayPosition()) {//2、删除一首正在播放前的歌曲
                adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition() - 1 < 0 ? 0 : mServiceDataTrans.getPlayPosition() - 1);
            }
            //删除一首正在播放后的歌曲不会影响播放歌曲顺序
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    protected void initEventAndData() {
        // Builds the adapter over list, wires the two removal paths and the refresh gestures, then
        // loads page 1.
        adapter = new MyLikeAdapter(this, list);
        adapter.setListener(this);
        LinearLayoutManager layoutmanage = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutmanage);
        rv.setAdapter(adapter);
        adapter.setDelListener(new MyLikeAdapter.IDelListener() {
            @Override
            public void setDelPosition(int position) {
                // The swipe menu closes at once. The row stays until the server confirms the
                // removal in unlike.
                rv.closeMenu();
                unlike(position);
            }
        });
        //我的喜欢列表中取消喜欢即从列表删除
        adapter.setLikeChangeListener(new MyLikeAdapter.ILikeChangeListener() {
            @Override
            public void onLikeChange(int position) {
                // Here the row is dropped locally at once, with no request made in this class, and
                // whenListChange then adjusts playback.
                list.remove(position);
                whenListChange(position);
            }
        });
        getFmList();
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh starts again at page 1 with an empty list, so the reply's rows are
                // appended to nothing.
                page = 1;
                list.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });
    }

    private void getFmList() {
        getData();
    }

    private void uiPlay(boolean isPlaying) {
        // Only one of the two icons is shown: pause while this list is playing, play otherwise.
        if (isPlaying) {
            iv_like_btn_play.setVisibility(View.GONE);
            iv_like_btn_pause.setVisibility(View.VISIBLE);
        } else {
            iv_like_btn_pause.setVisibility(View.GONE);
            iv_like_btn_play.setVisibility(View.VISIBLE);
        }
    }

    private void initBtnStatus() {
        if (isPlayingLike) {
            uiPlay(true);
        } else {
            uiPlay(false);
        }
    }

    /**
     * Toggles this list. If the service is already playing the "-2" queue, it pauses. Otherwise it
     * loads the whole list into the service and starts at row 0; the two branches that do this act
     * the same whether another list was playing or nothing was.
     */
    private void playBtnClick() {
        if (mServiceDataTrans == null) {
            mServiceDataTrans = MainApplication.getmServiceDataTrans();
        }
        if (mServiceDataTrans == null) {
            BaseTool.toast("播放服务异常");
            return;
        }
        //给服务当前列表数据信息
        mServiceDataTrans.setListName("我的喜欢");
        if (mServiceDataTrans.isPlayingMusic()) {//正在播
            if (mServiceDataTrans.getPlayingFMId() != null && mServiceDataTrans.getPlayingFMId().equals("-2")) {//如果当前播放列表已经是我的喜欢列表，就暂停
                mServiceDataTrans.pauseList();
                isPlayingLike = false;
            } else {//如果当前播放列表非我的喜欢，直接播放
                isPlayingLike = true;
                mServiceDataTrans.setPlayingFMId("-2");
                mServiceDataTrans.initServicePlayList(list);
                mServiceDataTrans.playList(0);
            }
        } else {
            isPlayingLike = true;
            mServiceDataTrans.setPlayingFMId("-2");
            mServiceDataTrans.initServicePlayList(list);
            mServiceDataTrans.playList(0);
        }
        initBtnStatus();
    }

    @OnClick({R.id.iv_close, R.id.rl_like_play})
    public void clickFun(View view) {
        switch (view.getId()) {
            //返回
            case R.id.iv_close:
                BaseTool.closeSence(this);
                break;
            case R.id.rl_like_play://播放
                playBtnClick();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a refusal of request 0 is reported; a grant needs no action.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * isLoading blocks overlapping page requests. It is cleared in initDataUi and, through
     * LOAD_FAILED, on a non-200 status, an empty body, a code other than 1, missing data, a JSON
     * error or a network failure, which also finish the spinners.
     */
    private void getData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Cleared here so that a failed request cannot leave an older page's array to be read.
        jsonListData = null;
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        httpUtils.post("https://api.fm-service.example//api/v1.my/favorite", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    String data = response.body().string();
                    if (BaseTool.isEmpty(data)) {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.optInt("code") == 1) {
                            JSONObject dataObject = object.optJSONObject("data");
                            if (dataObject != null) {
                                // getJSONArray throws when the inner "data" key is missing or is
                                // not an array; that goes to the catch and fails the load.
                                jsonListData = dataObject.getJSONArray("data");
                                mHandler.sendEmptyMessage(LOAD_COMPLETE);
                                return;
                            }
                        }
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                } else {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(LOAD_FAILED);
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, which
     * is the main thread. So handleMessage touches views on the UI thread, whatever thread the
     * HTTP callback used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    // The spinners finish first; initDataUi then appends the page and clears
                    // isLoading.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    initDataUi();
                    break;
                case LOAD_FAILED:
                    // The list and page stay as they were, so the next gesture asks again.
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    isLoading = false;
                    break;
            }
        }
    };

    private void initDataUi() {
        // Each entry's cast_object is the track, and entries without one are skipped. is_like is
        // set to 1 before DataInitTool builds the bean, because every row here is a favorite. A
        // JSONException stops the loop but keeps the rows added before it. page goes up even when
        // the array was empty, e.g. after page 1 the next load asks for page 2.
        try {
            if (jsonListData != null && jsonListData.length() > 0) {
                for (int i = 0; i < jsonListData.length(); i++) {
                    JSONObject object = jsonListData.getJSONObject(i);
                    JSONObject castObject = object.optJSONObject("cast_object");
                    if (castObject != null) {
                        castObject.put("is_like", 1);
                        MusicBean bean = DataInitTool.initMusicWithJson(castObject);
                        list.add(bean);
                    }
                }
                jsonListData = null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        adapter.notifyDataSetChanged();
        page++;
        isLoading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued LOAD_COMPLETE or LOAD_FAILED message, so handleMessage does not run
        // against the views after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setPlayMusicPosition(int position) {
        // Plays from position when this list is longer than position; mServiceDataTrans must be
        // non-null here.
        if (list.size() >= 1) {
            if (list.size() > position) {
                mServiceDataTrans.initServicePlayList(list);
                mServiceDataTrans.setPlayingFMId("-2");
                mServiceDataTrans.setListName("我的喜欢");
                mServiceDataTrans.playList(position);
                isPlayingLike = true;
                adapter.setCurrPlayIndex(position);
                initBtnStatus();
            }
        }
    }

    @Override
    public void changeMusicPosition(int position) {
        // When the service reports a track change, the row at position is highlighted only if the
        // queue is this list; otherwise -1 clears the highlight.
        if (mServiceDataTrans.getPlayingFMId() != null && mServiceDataTrans.getPlayingFMId().equals("-2")) {//如果当前播放列表已经是我的喜欢列表，刷新状态
            isPlayingLike = true;
            adapter.setCurrPlayIndex(position);
        } else {
            isPlayingLike = false;
            adapter.setCurrPlayIndex(-1);
        }
        initBtnStatus();
    }

    @Override
    public void changeMusicPausePosition() {
        // On pause, the highlight is cleared and the play icon is shown.
        adapter.setCurrPlayIndex(-1);
        isPlayingLike = false;
        initBtnStatus();
    }

    @Override
    protected void setIServiceDataTrans(IServiceDataTrans iServiceDataTrans) {
        // Stores the service handle; until it is set, onResume leaves the icons and highlight as
        // they are.
        this.mServiceDataTrans = iServiceDataTrans;
    }
}
