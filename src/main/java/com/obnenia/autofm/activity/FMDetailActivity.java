/*
 * Shows the detail screen of one cast, identified by the "fmid" intent extra. onCreate binds the
 * views, builds the list adapter and header listener, then sends two POST requests, castDetail and
 * itemsByCast. Their callbacks store JSON in fields and post LOAD_END or LIST_LOAD_END to
 * mHandler, so initViews and initList run on the main thread. listOld keeps the items in server
 * order, and list is the server-order or reversed copy that the adapter shows and that is handed
 * to the playback service before each play. Play, pause and highlight state come from
 * IServiceDataTrans, matched to fmid by isCurrFmPlay, and a CODE_TIMER message refreshes the
 * buttons every second until onDestroy.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.FMAllContentAdapter;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IBaseActivityToFMDetailActivity;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.MyLinearLayoutManager;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.tools.TintBar;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.dialog.FMDetailDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the IBaseActivityToFMDetailActivity callbacks (refreshPlayPauseView,
 * changeMusicPosition) after onCreate passes itself to setIBaseActivityToFMDetailActivityListener.
 */
public class FMDetailActivity extends UnAuthActivity implements IBaseActivityToFMDetailActivity {
    private String TAG = FMDetailActivity.class.getSimpleName();

    @BindView(R.id.appBar)
    AppBarLayout appBarLayout;
    @BindView(R.id.public_rv)
    RecyclerView rv;
    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;
    @BindView(R.id.iv_album_order)
    ImageView iv_album_order;
    @BindView(R.id.iv_album_order_asc)
    ImageView iv_album_order_asc;
    @BindView(R.id.iv_fm_detail_bg)
    ImageView iv_fm_detail_bg;
    @BindView(R.id.iv_fm_btn_play)
    ImageView iv_fm_btn_play;
    @BindView(R.id.iv_fm_btn_pause)
    ImageView iv_fm_btn_pause;
    @BindView(R.id.toolbar_base)
    Toolbar toolbar_base;
    @BindView(R.id.tv_subscribe)
    TextView tv_subscribe;
    @BindView(R.id.tv_list_count)
    TextView tv_list_count;
    @BindView(R.id.tv_colls_title)
    TextView tv_colls_title;
    @BindView(R.id.tv_colls_title2)
    TextView tv_colls_title2;
    @BindView(R.id.tv_colls_playtime)
    TextView tv_colls_playtime;
    FMDetailDialog fmDetailDialog;

    FMAllContentAdapter adapter;
    /**
     * The "data" object of the castDetail reply, null until that reply arrives; updateFmSubscribe
     * writes is_focus back into it, and the options dialog is built from it.
     */
    JSONObject mainData;
    /**
     * The items array from the itemsByCast reply; initList parses it and then sets it to null.
     */
    JSONArray jsonList;
    JSONArray mainList;
    /**
     * Filled in place with clear and addAll, never reassigned, because this same object is what
     * the adapter was built with and what is passed to the service.
     */
    ArrayList<MusicBean> list = new ArrayList<>();
    /**
     * Items in the order the server sent them; sortList rebuilds list from this copy, so reversing
     * twice gives back the original order.
     */
    ArrayList<MusicBean> listOld = new ArrayList<>();
    /**
     * True means list follows listOld order (service order type 0), false means it is reversed
     * (type 1).
     */
    boolean isSortByTimeDesc = false;
    boolean is_focus = false;//是否订阅
    String fmid,fmName;//fm id
    /**
     * Taken from MainApplication on first need, or set by setIServiceDataTrans; it can stay null,
     * so every use checks it or goes through isCurrFmPlay.
     */
    private IServiceDataTrans mServiceDataTrans;

    //收缩伸展状态
    private enum CollapsingToolbarLayoutState {
        EXPANDED,//展开
        COLLAPSED,//收缩
        INTERNEDIATE//中间
    }


    private final int CODE_TIMER = 0;
    private final int LOAD_END = 1;
    private final int LIST_LOAD_END = 2;

    /**
     * Starts null, so the first offset event always matches one branch and sets up the header
     * views.
     */
    private CollapsingToolbarLayoutState state;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it runs on the main looper; network callbacks post here before touching views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case CODE_TIMER:
                    //根据播放对象，判断是否显示暂停和播放按钮,这里只需要更新按钮的ui就行了
                    onlyShowBtnUi();
                    // Re-posts itself, so the button refresh repeats every second from onCreate
                    // until onDestroy removes pending messages.
                    mHandler.sendEmptyMessageDelayed(CODE_TIMER, 1000);
                    break;
                case LOAD_END://主数据加载完毕
                    // Runs once the detail reply is stored; it does not depend on the item list
                    // having loaded.
                    initViews();
                    break;
                case LIST_LOAD_END://内容数据加载完毕
                    // Runs once the items reply is stored; it does not depend on mainData.
                    initList();
                    break;
            }
        }
    };
    /**
     * ButterKnife binds this single handler to all five views listed and tells them apart by view
     * id.
     */
    @OnClick({R.id.iv_back,R.id.iv_dian,R.id.tv_subscribe,R.id.ll_album_order,R.id.rl_btn_play})
    public void OnClickFun(View view){
        switch (view.getId()){
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.iv_dian:
                // The options dialog is built from mainData, so it cannot open before the detail
                // reply arrives.
                if (mainData==null){
                    BaseTool.toast("等待数据加载完成");
                    break;
                }
                // The dialog is created once and reused. Its subscribe click passes the tapped
                // view so subscribe can relabel that view as well.
                if (fmDetailDialog==null) {
                    fmDetailDialog = new FMDetailDialog(mainData);
                    fmDetailDialog.setListener(new FMDetailDialog.ISetSubscribeOnClickListener() {
                        @Override
                        public void SubscribeOnClick(View view) {
                            subscribe(view);
                        }
                    });
                }

                // isAdded stops a fast second tap from showing the same fragment instance again.
                if(fmDetailDialog!=null && !fmDetailDialog.isAdded()){
                    fmDetailDialog.show(getSupportFragmentManager(), null);
                }else{
                    Log.e(TAG,"****Fragment already added");
                }
                break;
            case R.id.tv_subscribe:
                // Called without a view, so only tv_subscribe (through initFocusUI) and mainData
                // are updated.
                subscribe();
                break;
            case R.id.ll_album_order:
                // Each tap flips between server order and reversed order.
                sortList(!isSortByTimeDesc);
                break;
            case R.id.rl_btn_play://开始播放
                playBtnClick();
                break;
        }
    }

    /**
     * 点击订阅
     */
    private void subscribe() {
        // A null view means the tap came from the header button, not from the dialog.
        subscribe(null);
    }

    /**
     * 更新主数据中的订阅状态
     * @param is_subscribe
     */
    private void updateFmSubscribe(boolean is_subscribe) {
        // Does nothing before the detail loads. It stores "1" or "0" strings because initViews
        // compares is_focus against "1".
        if (mainData!=null){
            try {
                mainData.put("is_focus",is_subscribe?"1":"0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 点击订阅-主方法
     * @param view
     */
    private void subscribe(View view) {
        String url;
        HttpUtils instance = HttpUtils.getInstance(this);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("cast_id",fmid);
        hashMap.put("token",SPUtils.getToken());
        // Example: with is_focus false, toFocus is called, and on code 1 is_focus becomes true and
        // the labels read 取消订阅. With is_focus true, quitFocus is called instead.
        boolean is_subscribe = !is_focus;
        if (is_focus){
            url = "https://api.fmapp.example//api/v1.my/quitFocus";
        }else{
            url = "https://api.fmapp.example//api/v1.my/toFocus";
        }
        instance.post(url, hashMap, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // A non-200 status shows the HTTP message. An empty body or a code other than 1
                // leaves the state unchanged and shows nothing.
                if (response.code()==200){//请求成功
                    String resultDataStr = response.body().string();
                    if (BaseTool.isEmpty(resultDataStr)){
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resultDataStr);
                        int code = jsonObject.optInt("code");
                        if (code==1){
                            // The callback may run off the main thread, so the toggle and UI
                            // changes are posted to the UI thread. is_focus is set only after the
                            // server returns code 1, to the state this request asked for, so a
                            // second reply of the same request leaves it there.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    is_focus = is_subscribe;
                                    // Both branches store the same value. Only the dialog path
                                    // also relabels the tapped view.
                                    if (view==null) {//非底部弹窗的点击
                                        if(is_focus){
                                            updateFmSubscribe(is_focus);
                                        }else{
                                            updateFmSubscribe(is_focus);
                                        }
                                    } else {//底部弹窗的点击
                                        if(is_focus){
                                            ((TextView) view).setText("取消订阅");
                                            updateFmSubscribe(is_focus);
                                        }else{
                                            ((TextView) view).setText("订阅");
                                            updateFmSubscribe(is_focus);
                                        }
                                    }
                                    //更新ui
                                    initFocusUI();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is reported in a toast, posted to the UI thread
                        // by runOnUiToast.
                        BaseTool.runOnUiToast(mContext,e.getMessage());
                    }
                }else{
                    BaseTool.runOnUiToast(mContext,response.message());
                }
            }
            @Override
            public void failed(IOException e) {
                // Network failures only show a toast; is_focus and the labels keep their old
                // values.
                BaseTool.runOnUiToast(mContext,e.getMessage());
            }
        });
    }

    /**
     * 播放按钮点击处理
     */
    private void playBtnClick() {
        //初始化播放组件
        if (mServiceDataTrans==null) {
            // The service may be unavailable when the screen opens, so it is looked up again on
            // each tap until found.
            mServiceDataTrans = MainApplication.getmServiceDataTrans();
        }
        if (mServiceDataTrans==null){
            BaseTool.toast("播放服务异常");
            return;
        }
        //赋值播放数据给原服务
        mServiceDataTrans.initServicePlayList(list);
        // If this cast is playing, the tap pauses it. If another cast is playing, or nothing is,
        // this cast starts from index 0, so a paused episode of this cast restarts at the top
        // rather than resuming.
        if (mServiceDataTrans.isPlayingMusic()){//正在播放
            if (isCurrFmPlay()){// 是当前节目体,暂停播放
                mServiceDataTrans.pauseList();
            }else{// 不是当前节目体,则播放选择的音频
                mServiceDataTrans.setPlayingFMId(fmid);//节目体id
                mServiceDataTrans.setListName(fmName);//节目体title
                mServiceDataTrans.playList(0);//从第几个开始播放
            }
        }else{//未播放
            mServiceDataTrans.setPlayingFMId(fmid);
            mServiceDataTrans.setListName(fmName);
            mServiceDataTrans.playList(0);
        }
    }
    /**
     * This screen itself; its callbacks use it for runOnUiThread and toasts.
     */
    private Activity mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before ButterKnife.bind, and binding happens before initEventAndData,
        // because that method uses rv and appBarLayout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_detail);
        mContext = this;
        ButterKnife.bind(this);
        setIBaseActivityToFMDetailActivityListener(this);
        // If the extra is missing, fmid is null. The requests then send the text "null" as the id,
        // and isCurrFmPlay is always false.
        fmid = getIntent().getStringExtra("fmid");
        fmName = getIntent().getStringExtra("fmName");
        TintBar.fitTitleBar(this, findViewById(R.id.toolbar_base));//调整状态栏
        initEventAndData();
        // Starts the once-a-second button refresh loop.
        mHandler.sendEmptyMessage(CODE_TIMER);
    }

    /**
     * 有关订阅的ui初始化
     */
    private void initFocusUI() {
        // Called after the detail loads and after each successful subscribe reply, so the header
        // label follows is_focus.
        if (is_focus) {
            tv_subscribe.setText("取消订阅");
        } else {
            tv_subscribe.setText("订阅");
        }
    }

    /**
     * 对列表进行时间排序--true原顺序(排序类型0),false倒序(排序类型1)
     */
    private void sortList(boolean isFromNew) {
        if (mServiceDataTrans==null){
            mServiceDataTrans = MainApplication.getmServiceDataTrans();
        }
        if (listOld==null || listOld.size()<1){
            return;
        }
        this.isSortByTimeDesc = isFromNew;
        list.clear();
        if (isFromNew){
            list.addAll(listOld);
            if (mServiceDataTrans!=null) this.mServiceDataTrans.setListOrderType(0);
        }else{
            list.addAll(listOld);
            Collections.reverse(list);
            if (mServiceDataTrans!=null) this.mServiceDataTrans.setListOrderType(1);
        }
        //更改排序按钮
        if (isSortByTimeDesc){
            iv_album_order_asc.setVisibility(View.GONE);
            iv_album_order.setVisibility(View.VISIBLE);
        }else{
            iv_album_order.setVisibility(View.GONE);
            iv_album_order_asc.setVisibility(View.VISIBLE);
        }

        //将播放列表和当前播放数据的index全部刷新
        if (isCurrFmPlay()){
            //赋值播放数据给原服务
            this.mServiceDataTrans.initServicePlayList(list);
            //FM播放对象
            int currPlayingIndex = mServiceDataTrans.getPlayingIndexByMusicId(this.mServiceDataTrans.getCurrPlayingMusic().getpId());
            //adapter 保存
            adapter.setCurrPlayIndex(currPlayingIndex);
        }
        // Refreshes the list even when another cast is playing, since list contents always change
        // here.
        adapter.notifyDataSetChanged();
    }

    private void initViews() {
        if (this.mainData!=null) {
            //是否订阅
            String isf = this.mainData.optString("is_focus");
            // Only "1" sets is_focus. Any other value leaves is_focus as it was, which is false
            // until a subscribe succeeds.
            if ( isf!= null && isf.equals("1")) {
                is_focus = true;
                initFocusUI();
            }
            // optString returns "" for a missing key, so without items_count the label is just
            // 个节目.
            tv_list_count.setText(this.mainData.optString("items_count") + "个节目");
            tv_colls_title.setText(this.mainData.optString("name"));
            tv_colls_title2.setText(this.mainData.optString("name"));
            // A deep link sends only fmid; the list name then comes from the detail.
            if (fmName==null) fmName = this.mainData.optString("name");
            tv_colls_playtime.setText(this.mainData.optString("play_count") + "次播放");
            // The check keeps Glide from loading into this screen once it is destroyed.
            if (mContext!=null && !mContext.isDestroyed()) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.icon_pre_fm)
                        .error(R.mipmap.icon_pre_fm)
                        .fallback(R.mipmap.icon_pre_fm)
                        .encodeQuality(90)//编码质量90
                        .placeholder(R.mipmap.icon_pre_fm)
                        .dontAnimate()//不使用加载动画
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext)
                        .load(this.mainData.optString("image"))
                        .apply(options)
                        .into(iv_fm_detail_bg);
            }
        }
        // Runs even when mainData is null, so the play buttons and highlight always match the
        // service.
        initUI();
    }

    /**
     * 初始化播放列表-list
     */
    private void initList() {
        try {
            if (jsonList!=null && jsonList.length()>0){
                ArrayList<MusicBean> tempList = new ArrayList<>();
                for (int i = 0; i < jsonList.length(); i++) {
                    JSONObject jsonObject = jsonList.optJSONObject(i);
                    tempList.add(DataInitTool.initMusicWithJson(jsonObject));
                }
                // listOld is only appended to here, never replaced; only the items reply fills
                // jsonList. Setting jsonList to null keeps one array from being parsed twice.
                listOld.addAll(tempList);
                jsonList = null;
            }
            // The order comes from the service's saved order type, even when another cast is
            // playing. If the last saved choice was reversed, this screen opens reversed.
            if (mServiceDataTrans!=null && mServiceDataTrans.getListOrderType()==1){
                sortList(false);
            }else{
                sortList(true);
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }

    }

    /**
     * The adapter is created before the requests start, because their replies lead to initList and
     * sortList, which use it. The two requests run together and may finish in either order.
     */
    protected void initEventAndData() {
        //RecyclerView初始化
        adapter = new FMAllContentAdapter(this, list);
        adapter.setListener(new FMAllContentAdapter.ISetItemOnClickListener() {
            @Override
            public void setPlayMusicPosition(int position) {
                if (mServiceDataTrans==null) {
                    mServiceDataTrans = MainApplication.getmServiceDataTrans();
                }
                if (mServiceDataTrans==null){
                    BaseTool.toast("播放服务异常");
                    return;
                }
                mServiceDataTrans.setPlayingFMId(fmid);
                mServiceDataTrans.setListName(fmName);
                mServiceDataTrans.initServicePlayList(list);
                mServiceDataTrans.playList(position);
            }
        });
        rv.setLayoutManager(new MyLinearLayoutManager(this));
        rv.setAdapter(adapter);
        //监听AppBarLayout的偏移量,给上面设置Title
        setTitleToCollapsingToolbarLayout();
        //数据加载
        getData();
        getItems();
    }

    /**
     * 获取节目内容
     */
    private void getItems() {
        HttpUtils instance = HttpUtils.getInstance(this);
        HashMap<String, String> hashMap = new HashMap<>();
        // Concatenating with "" turns a null fmid into the text "null".
        hashMap.put("cast_id", "" + fmid);
        instance.post("https://api.fmapp.example//api/v1.broadcast_api/itemsByCast", hashMap, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code()==200){//请求成功
                    String resultDataStr = response.body().string();
                    if (BaseTool.isEmpty(resultDataStr)){
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resultDataStr);
                        int code = jsonObject.optInt("code");
                        if (code==1){
                            JSONObject data = jsonObject.optJSONObject("data");
                            // listOld is cleared on the callback thread before LIST_LOAD_END is
                            // handled, then refilled from items.data. If items or data is missing,
                            // it is left empty and no message is posted.
                            listOld.clear();
                            if (data!=null){
                                JSONObject items = data.optJSONObject("items");
                                if (items!=null){
                                    // jsonList is set before the message is posted, so initList
                                    // reads the new array.
                                    jsonList = items.optJSONArray("data");
                                    mHandler.sendEmptyMessage(LIST_LOAD_END);//二次加载完毕
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(mContext,e.getMessage());
                    }
                }else{
                    BaseTool.runOnUiToast(mContext,response.message());
                }
            }
            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(mContext,e.getMessage());
            }
        });
    }

    /**
     * 获取主数据 -节目主体介绍
     */
    private void getData() {
        HttpUtils instance = HttpUtils.getInstance(this);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", fmid + "");
        instance.post("https://api.fmapp.example//api/v1.broadcast_api/castDetail", hashMap, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code()==200){//请求成功
                    String resultDataStr = response.body().string();
                    if (BaseTool.isEmpty(resultDataStr)){
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(resultDataStr);
                        int code = jsonObject.optInt("code");
                        if (code==1){
                            JSONObject data = jsonObject.optJSONObject("data");
                            // mainData is set and LOAD_END is posted even when data is missing;
                            // initViews skips the header fields when mainData is null.
                            mainData = data;
                            if (data!=null) {
                                // The embedded "list" is kept in mainList, so it cannot replace
                                // the items reply's array in jsonList before initList reads it.
                                mainList = mainData.optJSONArray("list");
                            }
                            mHandler.sendEmptyMessage(LOAD_END);//一次加载完毕
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast(mContext,e.getMessage());
                    }
                }else{
                    BaseTool.runOnUiToast(mContext,response.message());
                }
            }
            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(mContext,e.getMessage());
            }
        });
    }

    /**
     * 初始化播放UI
     */
    private void initUI(boolean isPause) {
        if (this.isCurrFmPlay()){
            // While playing, the pause button shows and the service position is highlighted; when
            // paused, play shows and the highlight is cleared.
            if(!isPause){
                iv_fm_btn_pause.setVisibility(View.VISIBLE);
                iv_fm_btn_play.setVisibility(View.GONE);
                //FM播放对象
                adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
            }else{
                iv_fm_btn_pause.setVisibility(View.GONE);
                iv_fm_btn_play.setVisibility(View.VISIBLE);
                //FM播放对象
                adapter.setCurrPlayIndex(-1);
            }

        }else{
            iv_fm_btn_pause.setVisibility(View.GONE);
            iv_fm_btn_play.setVisibility(View.VISIBLE);
            //FM播放对象
            adapter.setCurrPlayIndex(-1);
        }

    }

    /**
     *   根据播放对象，判断是否显示暂停和播放按钮,这里只需要更新按钮的ui就行了
     */
    private void onlyShowBtnUi() {
        if (this.isCurrFmPlay()){
            if (mServiceDataTrans.isPlayingMusic()) {
                iv_fm_btn_pause.setVisibility(View.VISIBLE);
                iv_fm_btn_play.setVisibility(View.GONE);
            } else {
                iv_fm_btn_pause.setVisibility(View.GONE);
                iv_fm_btn_play.setVisibility(View.VISIBLE);
            }
        }else {
            iv_fm_btn_pause.setVisibility(View.GONE);
            iv_fm_btn_play.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 初始化播放UI
     */
    private void initUI() {
        if (this.isCurrFmPlay()){
            if (mServiceDataTrans.isPlayingMusic()) {
                iv_fm_btn_pause.setVisibility(View.VISIBLE);
                iv_fm_btn_play.setVisibility(View.GONE);
                //FM播放对象
                adapter.setCurrPlayIndex(mServiceDataTrans.getPlayPosition());
            } else {
                iv_fm_btn_pause.setVisibility(View.GONE);
                iv_fm_btn_play.setVisibility(View.VISIBLE);
                //FM播放对象
                adapter.setCurrPlayIndex(-1);
            }
        }else{
            iv_fm_btn_pause.setVisibility(View.GONE);
            iv_fm_btn_play.setVisibility(View.VISIBLE);
            //FM播放对象
            adapter.setCurrPlayIndex(-1);
        }

    }

    /**
     * 已播放的内容是否属于当前节目内容
     * */
    private boolean isCurrFmPlay() {
        return fmid !=null && mServiceDataTrans !=null && mServiceDataTrans.getPlayingFMId()!=null && mServiceDataTrans.getPlayingFMId().equals(fmid);
    }

    /**
     * 监听AppBarLayout的偏移量,给上面设置Title
     */
    private void setTitleToCollapsingToolbarLayout() {
        //监听偏移量
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                //verticalOffset = 0 等同于 appbarLayout.getTotalScrollRange() - Math.abs(verticalOffset) = 0 完全展开
                if (verticalOffset == 0) { //完全展开
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                        tv_colls_title.setVisibility(View.GONE);//隐藏标题
                        tv_subscribe.setVisibility(View.VISIBLE);
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() * 4 / 5) { //折叠超过4/5
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        tv_colls_title.setVisibility(View.VISIBLE); //显示标题
                        tv_subscribe.setVisibility(View.GONE);
                        toolbar_base.setBackgroundColor(getResources().getColor(R.color.main_base_bg));//设置toolbar背景色
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                    }
                } else { //中间状态
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        toolbar_base.setBackgroundColor(getResources().getColor(R.color.transparent));
                        // Coming from COLLAPSED, the subscribe button stays hidden and the title
                        // stays visible. Coming from EXPANDED, the title stays hidden and the
                        // subscribe button stays visible.
                        if (state == CollapsingToolbarLayoutState.COLLAPSED){
                            tv_subscribe.setVisibility(View.GONE);
                        }
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
    }
    @Override
    public void refreshPlayPauseView(boolean isPause) {
        initUI(isPause);
    }

    @Override
    public void changeMusicPausePosition() {
    }

    @Override
    public void changeMusicPosition(int position) {
        if (adapter!=null){
        adapter.setCurrPlayIndex(position);
        }
    }
    @Override
    protected void setIServiceDataTrans(IServiceDataTrans serviceDataTrans) {
        mServiceDataTrans = serviceDataTrans;
        if (adapter!=null){
            adapter.setIServiceDataTrans(mServiceDataTrans);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
