/*
 * Shows a paged list of radio stations fetched over HTTP, with pull-to-refresh and load-more on a
 * RecyclerView. getData posts the current page number and stores the reply's array in
 * jsonListData, then signals mHandler. On LOAD_COMPLETE, initDataUi moves that array into list,
 * advances page and clears isLoading. On LOAD_FAILED, only the flag and the refresh indicators are
 * reset. Any request must therefore end in exactly one handler message, or isLoading stays set and
 * every later pull is ignored.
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
import com.obnenia.autofm.adapter.FMAllAdapter;
import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.MyLinearLayoutManager;
import com.obnenia.autofm.view.BoottomMusicPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FMActivity extends UnAuthActivity {
    private String TAG = FMActivity.class.getSimpleName();
    FMAllAdapter adapter;
    @BindView(R.id.public_rv)
    RecyclerView rv;

    List<FMBean> list = new ArrayList<>();
    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rl_bottom_player)
    BoottomMusicPlayer rl_bottom_player;

    @Override
    protected void setIServiceDataTrans(IServiceDataTrans serviceDataTrans) {
    }

    /**
     * This screen itself. The network callbacks cast it to Activity for their toasts.
     */
    public Context mContext;
    /**
     * Holds the array from the latest successful reply until initDataUi copies it into list.
     */
    JSONArray jsonListData;
    /**
     * Next page to request: it starts at 1, grows by one per completed load and goes back to 1 on
     * refresh.
     */
    private int page = 1;
    /**
     * Guards getData against overlapping requests. It is reset in initDataUi, and through
     * LOAD_FAILED on every other reply and when the request fails.
     */
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        // Request code 0 is the one onRequestPermissionsResult checks for.
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        initEventAndData();
    }

    protected void initEventAndData() {
        adapter = new FMAllAdapter(list, this);
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);

        // Loads page 1 when the screen opens, through the same path as load-more.
        getFmList();

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes initDataUi clear the list before adding the new first page.
                // A refresh while a load is in flight is dropped and leaves page to that load.
                if (isLoading) return;
                page = 1;
                getData();
            }
        });
    }

    private void getFmList() {
        getData();
    }

    @OnClick({R.id.tv_close})
    public void clickFun(View view) {
        switch (view.getId()) {
            case R.id.tv_close:
                BaseTool.closeSence(this);
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            // An empty grantResults array, as when the request is cancelled, is also treated as a
            // denial.
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //请求接口、获取电台列表
    private void getData() {
        if (isLoading)
            return;
        isLoading = true;
        // Cleared before each request so initDataUi only sees the array from this reply.
        jsonListData = null;
        HttpUtils instance = HttpUtils.getInstance(this);
        HashMap map = new HashMap<>();
        // The page goes as a string form field, for example "2" for the second load.
        map.put("page", "" + page);
        instance.post("https://api.radio-service.example//api/v1.broadcast_api/list", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() == 200) {
                    String jsonData = response.body().string();
                    // An empty body fails without a toast.
                    if (BaseTool.isEmpty(jsonData)) {
                        mHandler.sendEmptyMessage(LOAD_FAILED);
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(jsonData);
                        int code = object.optInt("code");
                        // Only code 1 with a non-null "data" object reaches LOAD_COMPLETE. Every
                        // other path ends in LOAD_FAILED.
                        if (code == 1) {
                            JSONObject dataObj = object.optJSONObject("data");
                            if (dataObj != null) {
                                // This throws JSONException if "data" is missing or not an array;
                                // the catch below shows a toast and falls through to LOAD_FAILED.
                                jsonListData = dataObj.getJSONArray("data");
                                mHandler.sendEmptyMessage(LOAD_COMPLETE); //获取数据后，用handler主线程显示到界面上
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                } else {
                    // A non-200 status shows the HTTP message, then falls through to LOAD_FAILED.
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
                mHandler.sendEmptyMessage(LOAD_FAILED);
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(LOAD_FAILED);
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });
    }

    private static final int LOAD_COMPLETE = 1;
    /**
     * A load that brought no page: the flag and the indicators are reset so the next pull runs.
     */
    private static final int LOAD_FAILED = 2;
    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread, so handleMessage can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    // The same reply serves both gestures, so both indicators are finished.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    // isLoading is left set here; initDataUi clears it once the list is updated.
                    initDataUi();
                    break;
                case LOAD_FAILED:
                    isLoading = false;
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                    break;
                default:
                    break;
            }
        }
    };

    //将json数据填充到列表中
    private void initDataUi() {
        // Page 1 means a first load or a refresh, so the old rows are dropped.
        if (page == 1) {
            list.clear();
        }
        try {
            if (jsonListData != null && jsonListData.length() > 0) {
                for (int i = 0; i < jsonListData.length(); i++) {
                    // If a JSONException occurs partway through, the rows already added stay and
                    // the rest are skipped; page still advances.
                    list.add(DataInitTool.initFMWithJson(jsonListData.getJSONObject(i)));
                }
                //添加完成后，清空jsonListData
                jsonListData = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
        // For example, after the page 1 reply page becomes 2, so the next load-more asks for "2".
        // An empty array still advances it.
        page++;
        isLoading = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending load messages so handleMessage does not reach views after destruction.
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }

}
