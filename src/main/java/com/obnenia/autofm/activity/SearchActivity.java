/*
 * Search screen. Submitting the keyboard search action or tapping a history tag runs doSearch.
 * doSearch records the keyword at the front of a stored history of at most 10 entries, swaps the
 * history panel for the results panel and starts a GET request. The reply is stored in searchData
 * and a LOAD_COMPLETE message is sent. The handler then parses it on the main thread into the
 * shared listFm and listMusic lists and pushes them to whichever of the three tab fragments is
 * visible. The fragments can also read the same lists, the keyword and the player link through the
 * public getters. Player start and stop events are forwarded to the two fragments that show music
 * items.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.FragmentAdapter;
import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.fragment.SearchAllFragment;
import com.obnenia.autofm.fragment.SearchMusicFragment;
import com.obnenia.autofm.fragment.SearchResultFragment;
import com.obnenia.autofm.interfaces.IPlayerStatusChangeListener;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.LoadingDialog;
import com.obnenia.autofm.view.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends UnAuthActivity {

    @BindView(R.id.ll_search_result) LinearLayout ll_search_result;
    @BindView(R.id.edit_query) EditText edit_query;
    @BindView(R.id.btn_search_clear) LinearLayout btn_search_clear;

    @BindView(R.id.ll_history_content) LinearLayout ll_history_content;
    @BindView(R.id.tagFlowLayout) TagFlowLayout tagFlowLayout;

    @BindView(R.id.tab)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;

    LoadingDialog loadingDialog;
    SearchAllFragment resultAllFragment;
    SearchResultFragment resultFmFragment;
    SearchMusicFragment resultMusicFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private String TAG = SearchActivity.class.getSimpleName();
    private InputMethodManager imm;
    private Context mContext;
    /**
     * The keyword of the latest doSearch call, passed to the fragments together with the results.
     */
    String keywords = "";
    // 加载中标志
    boolean isLoading = false;
    /**
     * The only message type mHandler acts on. It is sent on every completion path of
     * getSearchData.
     */
    private final static int LOAD_COMPLETE = 1;

    /**
     * These lists are cleared and refilled in place on each load, so any reference already handed
     * out through the getters sees the new results.
     */
    List<MusicBean> listMusic = new ArrayList<>();
    List<FMBean> listFm = new ArrayList<>();
    private IServiceDataTrans mServiceDataTrans;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        init();
        initEvent();
    }

    private void init(){
        resultAllFragment = new SearchAllFragment(this);
        resultFmFragment = new SearchResultFragment(this);
        resultMusicFragment = new SearchMusicFragment(this);
        // With a stored history the tags are filled from it. Otherwise the tag layout is emptied.
        List<String> history = SPUtils.getSearchHistoryList();
        if (history != null && history.size() > 0){
            tagFlowLayout.setTextList(history);
        }else {
            tagFlowLayout.deleteAllList();
        }

        // The tab titles follow the order of the fragments list: all, FM results, music.
        List<String> tabLists = new ArrayList<>();
        tabLists.add("全部");
        tabLists.add("播客");
        tabLists.add("节目");
        fragments.clear();
        fragments.add(resultAllFragment);
        fragments.add(resultFmFragment);
        fragments.add(resultMusicFragment);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragments, tabLists);
        viewPager.setAdapter(adapter);
        tabLayout.setTabTextColors(ColorStateList.valueOf(Color.WHITE));
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setTabPosition(int position){
        if (tabLayout != null){
            // Moves the tab indicator onto the tab with no offset, then pages the view pager to
            // match. Nothing happens before the views are bound.
            tabLayout.setScrollPosition(position, 0, false);
            viewPager.setCurrentItem(position);
        }
    }

    private void initEvent(){
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        edit_query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                // The check uses trimmed text, but doSearch receives the untrimmed text. The
                // listener returns true only when it ran a search, otherwise the editor's default
                // handling proceeds.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !edit_query.getText().toString().trim().isEmpty()){
                    imm.hideSoftInputFromWindow(edit_query.getWindowToken(), 0);
                    doSearch(edit_query.getText().toString());
                    res = true;
                }
                return res;
            }
        });

        edit_query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is empty or only whitespace hides the clear button and brings the
                // history panel back.
                if (edit_query.getText().toString().trim().isEmpty()){
                    clearSearch();
                    btn_search_clear.setVisibility(View.GONE);
                }else {
                    btn_search_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        tagFlowLayout.setOnItemClickListener(new TagFlowLayout.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, String text) {
                doSearch(text);
            }
        });


    }

    private void clearSearchHistory(){
        List<String> history = new ArrayList<>();
        SPUtils.setSearchHistoryList(history);
        tagFlowLayout.setTextList(history);
    }

    private void doSearch(String s){
        // Setting the text also fires afterTextChanged. For a non-blank keyword that shows the
        // clear button, so a tapped tag appears in the field as if it had been typed.
        edit_query.setText(s);
        keywords = s;
        // If a request is still running, getSearchData returns at once. The history, the keyword
        // and the panels are still updated and the dialog is shown.
        getSearchData(s);

        List<String> history = SPUtils.getSearchHistoryList();
        if (history==null){
            history = new ArrayList<>();
        }
        // Duplicates are moved to the front, not repeated. For example, [a, b, c] searched with b
        // becomes [b, a, c].
        if (history.contains(s)){
            history.remove(history.indexOf(s));
        }
        history.add(0, s);
        // Only one entry is added per call, so removing index 10 drops the oldest entry once the
        // list reaches 11.
        if (history.size()>10){
            history.remove(10);
        }
        SPUtils.setSearchHistoryList(history);
        tagFlowLayout.setTextList(history);

        ll_search_result.setVisibility(View.VISIBLE);
        ll_history_content.setVisibility(View.GONE);
        // The dialog is dismissed in the handler when the request completes.
        loadingDialog.show();
    }

    private void clearSearch(){
        ll_search_result.setVisibility(View.GONE);
        // This only switches panels; the result lists and fragments keep their contents.
        ll_history_content.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.btn_search_clear, R.id.btn_clear_tag,R.id.tv_back})
    public void clickFun(View view){
        switch (view.getId()){
            case R.id.tv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.btn_search_clear:
                // Emptying the text also runs afterTextChanged, which hides this clear button.
                edit_query.setText("");
                clearSearch();
                break;
            case R.id.btn_clear_tag:
                clearSearchHistory();
                break;
        }
    }

    JSONObject searchData;
    private void getSearchData(String keyword){
        // The guard allows only one request at a time. A second call is dropped until the handler
        // clears the flag.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // searchData is cleared first so a failed request cannot redraw the previous results.
        searchData = null;
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        httpUtils.get("https://api.fm-service.example//api/v1/broadcast_api/search", params, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    // An empty body sends LOAD_COMPLETE with searchData still null, so only the
                    // dialog is closed.
                    String res = response.body().string();
                    if (BaseTool.isEmpty(res)){
                        mHandler.sendEmptyMessage(LOAD_COMPLETE);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        if (jsonObject.optInt("code") == 1) {
                            // A reply whose code is not 1 leaves searchData null, and the handler
                            // then just closes the dialog.
                            searchData = jsonObject.optJSONObject("data");
                        }
                        mHandler.sendEmptyMessage(LOAD_COMPLETE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // mContext is the activity itself, assigned in onCreate, so the cast
                        // holds.
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                        mHandler.sendEmptyMessage(LOAD_COMPLETE);
                    }
                }else {
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                    mHandler.sendEmptyMessage(LOAD_COMPLETE);
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                mHandler.sendEmptyMessage(LOAD_COMPLETE);
            }
        });
    }

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the activity,
     * normally the main thread. The network callback's writes to searchData are therefore read on
     * that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == LOAD_COMPLETE){
                // Non-null data is parsed by initDataUi, which closes the dialog and clears
                // isLoading itself.
                if (searchData != null){
                    initDataUi();
                }else {
                    loadingDialog.dismiss();
                    isLoading = false;
                }
            }
        }
    };

    private void initDataUi(){
        listFm.clear();
        listMusic.clear();
        try {
            if (searchData != null){
                // "broadcast" becomes FM items and "items" becomes music items. A missing array
                // just leaves its list empty.
                JSONArray array = searchData.optJSONArray("broadcast");
                JSONArray music = searchData.optJSONArray("items");

                if (array != null){
                    for (int i=0; i<array.length(); i++){
                        JSONObject obj = array.getJSONObject(i);
                        FMBean fmBean = DataInitTool.initFMWithJson(obj);
                        listFm.add(fmBean);
                    }
                }

                if (music != null){
                    for (int i=0; i<music.length(); i++){
                        JSONObject obj = music.getJSONObject(i);
                        MusicBean musicBean = DataInitTool.initMusicWithJson(obj);
                        listMusic.add(musicBean);
                    }
                }
                // searchData is consumed here, so it is null again before the next request.
                searchData=null;
            }
        } catch (JSONException e) {
            // A bad element stops parsing. The items read so far are still shown, and the dialog
            // is still closed below.
            e.printStackTrace();
        }

        // Only a visible fragment is pushed the new data. The others can read it through
        // getListFm, getListMusic and getKeywords.
        if (resultAllFragment.isVisible()){
            resultAllFragment.initDatas(listFm, listMusic, keywords);
        }
        if (resultFmFragment.isVisible()){
            resultFmFragment.initDatas(listFm, keywords);
        }
        if (resultMusicFragment.isVisible()){
            resultMusicFragment.initDatas(listMusic, keywords);
        }
        loadingDialog.dismiss();
        isLoading = false;
    }

    public List<FMBean> getListFm() {
        return listFm;
    }

    public List<MusicBean> getListMusic() {
        return listMusic;
    }

    public String getKeywords() {
        return keywords;
    }

    public IServiceDataTrans getmServiceDataTrans() {
        return mServiceDataTrans;
    }

    @Override
    protected void setIServiceDataTrans(IServiceDataTrans dataTrans) {
        this.mServiceDataTrans = dataTrans;
        // Registers the player listener once the service link arrives. Start and stop events are
        // forwarded to the all and music fragments, not to the FM fragment.
        this.mServiceDataTrans.setPlayerStatusInterface(new IPlayerStatusChangeListener() {
            @Override
            public void onMusicStart(MusicBean music) {
                resultAllFragment.onMusicStart(music);
                resultMusicFragment.onMusicStart(music);
            }

            @Override
            public void onPlayerStop() {
                resultAllFragment.onPlayerStop();
                resultMusicFragment.onPlayerStop();
            }
        });
    }

    public void openPlayerDialog(MusicBean music, boolean isPlay){
        // Does nothing until setIServiceDataTrans has supplied the service link.
        if (mServiceDataTrans != null){
            if (isPlay){
                // Play replaces the service's playlist with just this one track, tags it with the
                // fixed id "-3" and the list name shown, then plays index 0. Otherwise the current
                // list is paused.
                ArrayList<MusicBean> tempTaskList = new ArrayList<>();
                tempTaskList.add(music);
                mServiceDataTrans.initServicePlayList(tempTaskList);
                mServiceDataTrans.setPlayingFMId("-3");
                mServiceDataTrans.setListName("收听历史");
                mServiceDataTrans.playList(0);
            }else {
                mServiceDataTrans.pauseList();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null){
            // Removes any pending LOAD_COMPLETE message, so a request that finishes late does not
            // update views after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A toast appears only for request code 0 when the permission was denied or the result is
        // empty.
        if (requestCode == 0 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
        }
    }
}
