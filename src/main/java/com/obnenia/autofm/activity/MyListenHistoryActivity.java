/*
 * Shows the locally stored play log as a refreshable list and starts playback of a chosen entry
 * through the player service. getData reloads the first page*20 log rows from PlayLogDBOperate
 * into listHistory, which the adapter displays, and mirrors them as MusicBean objects in list. A
 * Handler loop reruns getData every five seconds, and its what==2 message carries the item-detail
 * reply for a tapped row. updateServiceInfo then either shows a membership dialog, when the item
 * is VIP and the cached userInfo has is_vip 0, or hands a one-item playlist to the service.
 * Service callbacks keep the adapter's highlighted row in step with what is playing.
 */
package com.obnenia.autofm.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.MyListenHistoryAdapter;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.db.PlayLogDBOperate;
import com.obnenia.autofm.db.PlayLogDao;
import com.obnenia.autofm.interfaces.IBaseActivityToFMDetailActivity;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.SlideRecyclerView;
import com.obnenia.autofm.view.dialog.AlertConfirmDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's row listener in initEventAndData and as the base activity's
 * playback listener in onCreate.
 */
public class MyListenHistoryActivity extends AuthActivity implements MyListenHistoryAdapter.ISetItemOnClickListener, IBaseActivityToFMDetailActivity  {
    private Context mContext;
    @BindView(R.id.public_rv)
    SlideRecyclerView rv;

    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.tv_title)
    TextView tv_title;

    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;

    MyListenHistoryAdapter adapter;

    private String TAG = MyListenHistoryActivity.class.getSimpleName();

    /**
     * Parallel to listHistory: entry i is the MusicBean built from listHistory entry i, so an
     * adapter position can index into it directly in setPlayMusicPosition.
     */
    ArrayList<MusicBean> list = new ArrayList<>();
    /**
     * Backing list handed to the adapter at construction, so getData clears and refills it in
     * place rather than replacing it.
     */
    List<PlayLogDao> listHistory = new ArrayList<>();
    /**
     * Count of 20-row pages to show; getData always rereads from row 0 up to page*20, so page 3
     * means the first 60 rows.
     */
    private int page = 1;

    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen_history);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        setIBaseActivityToFMDetailActivityListener(this);
        // Request code 0 is the one onRequestPermissionsResult checks.
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        tv_title.setText("收听历史");
        initEventAndData();
        // initEventAndData has already loaded once; this message starts the five-second polling
        // loop in handler, whose first tick reloads again.
        handler.sendEmptyMessage(1);
        progressDialog = new ProgressDialog(this);
        // Runs after the dialog is created, so showLoading reuses it rather than building one.
        getUserInfo();
    }



    protected void initEventAndData() {
        adapter = new MyListenHistoryAdapter(this, listHistory);
        adapter.setListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        getFmList();
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load more widens the window by 20 rows; getData rereads from row 0, so rows
                // already shown are fetched again rather than appended.
                page++;
                getData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Back to the first 20 rows; getData clears list itself as well.
                page = 1;
                list.clear();
                getData();
            }
        });
    }

    /**
     * Highlights the current track only when the service is playing and its FM id is "-3", the id
     * updateServiceInfo assigns to playback started here; in any other case the adapter is left as
     * it is.
     */
    private void checkPlayintStatus() {
        if (mServiceDataTrans != null && mServiceDataTrans.isPlayingMusic()) {
            if (mServiceDataTrans.getPlayingFMId() != null && mServiceDataTrans.getPlayingFMId().equals("-3")) {
                if (adapter != null) {
                    adapter.setCurrPlayMusic(mServiceDataTrans.getCurrPlayingMusic());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rows and the highlight each time the screen comes to the front.
        getData();
        checkPlayintStatus();
    }

    /**
     * Filled from the network callback and read by updateServiceInfo; stays null until a reply
     * with code 1 arrives, and while null the VIP check is skipped.
     */
    JSONObject userInfo;

    private void getUserInfo() {
        // Cleared first so a failed or rejected request leaves no earlier user data behind.
        userInfo = null;
        showLoading("加载中");
        HttpUtils.getInstance(this).post("https://api.app.example//api/user/getUserInfo", new HashMap<>(), new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // The dialog is dismissed before the body is read, so it closes even when the body
                // is empty or not valid JSON.
                MyListenHistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                if (response.code() == 200) {
                    String json = response.body().string();
                    if (BaseTool.isEmpty(json)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.optInt("code");
                        // Only code 1 stores the data object; any other code leaves userInfo null
                        // without telling the user.
                        if (code == 1) {
                            userInfo = jsonObject.optJSONObject("data");
                            if (userInfo == null) {
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                } else {
                    // A non-200 status shows the HTTP reason phrase as a toast.
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                MyListenHistoryActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                });
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });
    }

    private void getFmList() {
        getData();
    }

    @OnClick({
        R.id.iv_back
    })
    public void clickFun(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(this);
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the fields the player needs from a log row; mid becomes pId, which
     * setPlayMusicPosition sends as the item id when fetching details.
     */
    private MusicBean getMusicWidthHistory(PlayLogDao log) {
        MusicBean music = new MusicBean();
        music.setpId(log.getMid());
        music.setMusicName(log.getTitle());
        music.setFMName(log.getSubTitle());
        music.setMusicFilePath(log.getUrl());
        music.setMusicAlbumPicUrl(log.getImg());
        return music;
    }

    /**
     * Runs synchronously on the calling thread, rebuilding both listHistory and list from the
     * database on every call, including each five-second tick.
     */
    private void getData() {
        listHistory.clear();
        // Offset 0 with limit page*20, e.g. page 2 reads up to 40 rows.
        listHistory.addAll(PlayLogDBOperate.getInstance().getHistoryList(0, page * 20));
        list.clear();
        if (listHistory != null && listHistory.size() > 0) {
            for (int i = 0; i < listHistory.size(); i++) {
                PlayLogDao logDao = listHistory.get(i);
                MusicBean bean = getMusicWidthHistory(logDao);
                list.add(bean);
            }
        }
        // Both finish calls run on every reload, so whichever gesture started it, its spinner
        // stops.
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadMore(true);
        // Once the service is bound the adapter gets the current track through setCurrPlayMusic;
        // before that it is only told the rows changed.
        if (mServiceDataTrans != null) {
            adapter.setCurrPlayMusic(mServiceDataTrans.getCurrPlayingMusic());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removes the pending what==1 tick so the polling loop stops calling getData after
            // destruction.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private ProgressDialog progressDialog;
    JSONArray jsonListData;

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showLoading(String msg) {
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        // Hides first so an already showing dialog is reshown with the new message.
        hideLoading();
        progressDialog.setMessage(msg);
        progressDialog.show();

    }


    /**
     * what 1 is the self-repeating polling tick; what 2 is the reply loadCustomData posts for an
     * item-detail request, handled as either an error String or a parsed JSONObject.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getData();
                checkPlayintStatus();
                // Rescheduled after the work is done, so ticks stay 5000 ms apart until onDestroy
                // removes them.
                handler.sendEmptyMessageDelayed(1, 5 * 1000);
            } else if (msg.what == 2) {
                hideLoading();
                if (msg.obj instanceof String) {
                    BaseTool.toast((String)msg.obj);
                    return;
                } else if (msg.obj instanceof JSONObject) {
                    JSONObject data = (JSONObject) msg.obj;
                    if (data != null) {
                        int code = data.optInt("code");
                        // A code other than 1 returns silently, with the dialog already hidden.
                        if (code == 1) {
                            JSONObject dataX = data.optJSONObject("data");
                            if (dataX != null) {
                                MusicBean bean = DataInitTool.initMusicWithJson(dataX);
                                updateServiceInfo(bean);
                            } else {
                                BaseTool.toast("节目信息获取失败");
                                return;
                            }
                        }
                        return;
                    }
                }

            }
        }
    };

    @Override
    public void setPlayMusicPosition(int position) {
        // Ignores positions past the end of list, e.g. a tap on a row that a reload has since
        // removed.
        if (list.size() <= position) {
            return ;
        }
        MusicBean music = list.get(position);

        HashMap<String, String> maps = new HashMap<>();
        maps.put("id", "" + music.getpId());
        showLoading("加载中");
        // The reply arrives in handler as message what 2, which hides this dialog.
        BaseTool.loadCustomData(getBaseContext(), "https://api.app.example//api/v1.broadcast_api/itemDetail", maps, handler, 2);
        Log.d("###setPlayMusicPosition", position + "--" + music.getMusicName());
    }

    private void updateServiceInfo(MusicBean music) {
        // Playback is blocked only when the item is VIP, userInfo has loaded and its is_vip is 0;
        // if userInfo is still null the item plays.
        if (music.isVip()) {
            if (userInfo != null) {
                if (userInfo.optInt("is_vip") == 0) {
                    AlertConfirmDialog dialog = new AlertConfirmDialog(this,  "提示", "如需继续收听会员节目请开通会员权限", "前去开通", "取消");
                    dialog.setOnCertainButtonClickListener(new AlertConfirmDialog.OnCertainButtonClickListener() {

                        @Override
                        public void onCertainButtonClick() {
                            BaseTool.openSence((BaseActivity)mContext, new Intent(mContext, MyActivity.class));
                        }

                        @Override
                        public void onCancleButtonClick() {

                        }
                    });
                    dialog.show();
                    return;
                }
            }

        }
        // A one-item playlist, so the service plays just the tapped entry at index 0; this local
        // list shadows the field.
        ArrayList<MusicBean> list = new ArrayList<>();
        list.add(music);
        mServiceDataTrans.initServicePlayList(list);
        // The "-3" id is what checkPlayintStatus and changeMusicPosition test to decide whether
        // playback belongs to this list.
        mServiceDataTrans.setPlayingFMId("-3");
        mServiceDataTrans.setListName("收听历史");
        mServiceDataTrans.playList(0);
        adapter.setCurrPlayMusic(music);
    }

    @Override
    public void changeMusicPosition(int position) {
        // When the playing list is not this one, index -1 clears the highlight.
        if (mServiceDataTrans.getPlayingFMId() != null && mServiceDataTrans.getPlayingFMId().equals("-3")) {
            adapter.setCurrPlayMusic(mServiceDataTrans.getCurrPlayingMusic());
        } else {
            adapter.setCurrPlayIndex(-1);
        }
    }




    @Override
    public void changeMusicPausePosition() {
        // A pause clears the highlight.
        adapter.setCurrPlayIndex(-1);
    }

    IServiceDataTrans mServiceDataTrans;
    @Override
    protected void setIServiceDataTrans(IServiceDataTrans trans) {
        mServiceDataTrans = trans;
        checkPlayintStatus();
    }
}
