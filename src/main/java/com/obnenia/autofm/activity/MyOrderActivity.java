/*
 * Lists the user's orders in pages fetched from the order endpoint, with pull-to-refresh and
 * load-more. getData posts the page number. A successful reply stores the parsed array in
 * jsonListData and signals mHandler, whose main-thread handler has initDataUi build OrderBean rows
 * and advance page. Failure paths clear isLoading directly rather than going through the handler.
 * The request counter ties each reply to the latest getData call, so a refresh cancels the effect
 * of a slower earlier reply.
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
import com.obnenia.autofm.adapter.OrderAdapter;
import com.obnenia.autofm.bean.OrderBean;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.TestData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的订单
public class MyOrderActivity extends AuthActivity {

    @BindView(R.id.public_rv)
    RecyclerView rv;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;
    private String TAG = MyOrderActivity.class.getSimpleName();

    OrderAdapter adapter;
    JSONArray jsonListData;
    /**
     * Backing list that the adapter was built over; refreshing the view needs only a notify.
     */
    List<OrderBean> list = new ArrayList<>();
    private int page = 1;
    boolean isLoading = false;
    /**
     * Numbers the page requests; the reply to one that a refresh has since replaced is dropped.
     */
    private int request = 0;
    /**
     * This instance, which the HTTP callbacks cast to an Activity for toasts.
     */
    public Context mContext;
    /**
     * The only message mHandler handles; failure paths never post a message.
     */
    private static final int LOAD_COMPLETE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        initEventAndData();
    }

    protected void initEventAndData() {
        tv_title.setText("我的订单");
        adapter = new OrderAdapter(list, this);
        LinearLayoutManager layoutmanage = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv.setLayoutManager(layoutmanage);
        rv.setAdapter(adapter);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                getData();
                // The spinner finishes right after the request is sent, not when its reply
                // arrives.
                refreshLayout.finishLoadMore(true);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The list is cleared before getData; a request already in flight is replaced by
                // this one, and its reply is dropped.
                list.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                // Clearing isLoading lets getData send even while an older request is open. For
                // example, if a load-more sent as 3 is still pending, the refresh sends 4, and
                // reply 3 then fails the sent == request check.
                isLoading = false;
                getData();
                refreshLayout.finishRefresh(true);
            }
        });
        getData();
    }

    private void getFmList() {
        // Appends orders from TestData to list and refreshes the adapter; no request is made.
        list.addAll(TestData.getOrderBeans());
        adapter.notifyDataSetChanged();
    }


    @OnClick(R.id.iv_back)
    public void clickFun(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(this);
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
     * Same paging guard as the music screen: isLoading is cleared after a successful parse and on
     * every reply or network failure that brings no page.
     */
    private void getData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The pre-increment gives this call a new number, which the callbacks compare with request
        // when the reply arrives.
        final int sent = ++request;
        jsonListData = null;
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", page + "");
        httpUtils.post("https://api.fm-service.example//api/v1.vip/order", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                // A reply to a replaced request leaves isLoading and the list alone, since the
                // newer request now owns them.
                if (sent != request) {
                    return;
                }
                if (response.code() == 200) {
                    String data = response.body().string();
                    if (BaseTool.isEmpty(data)) {
                        isLoading = false;
                        return;
                    }
                    try {
                        JSONObject object = new JSONObject(data);
                        if (object.optInt("code") == 1) {
                            JSONObject dataObject = object.optJSONObject("data");
                            if (dataObject != null) {
                                // Throws when the inner "data" key is missing or is not an array,
                                // which sends control to the catch.
                                jsonListData = dataObject.getJSONArray("data");
                                mHandler.sendEmptyMessage(LOAD_COMPLETE);
                                return;
                            }
                        }
                        isLoading = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isLoading = false;
                        BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                    }
                } else {
                    isLoading = false;
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                }
            }

            @Override
            public void failed(IOException e) {
                if (sent != request) {
                    return;
                }
                isLoading = false;
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

            }
        });
    }

    /**
     * Created on the main thread's looper, so initDataUi runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    initDataUi();
                    break;
            }
        }
    };

    private void initDataUi() {
        // Each array entry goes straight to DataInitTool. A JSONException stops the loop but keeps
        // the rows added before it. page goes up after every reply that gets here, even an empty
        // one.
        try {
            if (jsonListData != null && jsonListData.length() > 0) {
                for (int i = 0; i < jsonListData.length(); i++) {
                    JSONObject object = jsonListData.getJSONObject(i);
                    OrderBean orderBean = DataInitTool.initOrderWithJson(object);
                    list.add(orderBean);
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
        // Drops a queued LOAD_COMPLETE, so initDataUi does not run after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
