/*
 * Shows a paged list of followed items and lets a swipe menu unsubscribe from one. getData() posts
 * the current page, and its HTTP callback stores the returned array in jsonListData and signals
 * mHandler. The handler ends the refresh or load-more animation and, on success, has initDataUi()
 * turn the array into FMBean rows, advance page and clear isLoading. Pull-to-refresh resets page
 * to 1 and empties the list first, while load-more just requests the next page. A delete tap calls
 * unsubscribe(), which removes the row only after the server confirms.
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
import com.obnenia.autofm.adapter.MyFMAdapter;
import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.view.SlideRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFMActivity extends AuthActivity {

    @BindView(R.id.public_rv)
    SlideRecyclerView rv;

    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;
    /**
     * LOAD_COMPLETE and LOAD_FAILED are the only message codes mHandler acts on; any other value
     * is ignored.
     */
    private static final int LOAD_COMPLETE = 1;
    private static final int LOAD_FAILED = 2;
    public Context mContext;

    private String TAG = MyFMActivity.class.getSimpleName();
    List<FMBean> list = new ArrayList<>();
    MyFMAdapter adapter;
    /**
     * Next page to request, starting at 1. Refresh resets it to 1, and it rises only after a page
     * has been applied in initDataUi().
     */
    private int page = 1;
    /**
     * Hands the parsed array from the HTTP callback to initDataUi(). It is cleared when a request
     * starts and again after its rows are added.
     */
    JSONArray jsonListData;
    boolean isLoading = false;

    /**
     * Created while the activity is constructed, so its messages run on the main thread, where the
     * views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_COMPLETE) {
                // Both animations are finished whichever gesture started the load, since one
                // message type serves refresh and load-more alike.
                refreshLayout.finishRefresh(true);

                refreshLayout.finishLoadMore(true);
                initDataUi();
            } else if (msg.what == LOAD_FAILED) {
                // A page that did not load leaves the list and page as they were, so the next
                // gesture asks for it again.
                refreshLayout.finishRefresh(false);
                refreshLayout.finishLoadMore(false);
                isLoading = false;
            }

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_my);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        // Request code 0 here is the one matched in onRequestPermissionsResult().
        checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
        initEventAndData();
    }

    /**
     * position is the adapter row reported by the delete listener. The bean's id is sent as
     * cast_id together with the stored token.
     */
    private void unsubscribe(int position){
        FMBean bean = list.get(position);
        if (null == bean){
            return;
        }
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("cast_id", ""+bean.getId());
        params.put("token", SPUtils.getToken());
        httpUtils.post("https://api.radio-app.example//api/v1.my/quitFocus", params, new HttpUtils.MyCallback() {
            @Override
            public void success(final Response response) throws IOException {
                // A non-200 reply shows the HTTP status message and keeps the row.
                if (response.code() != 200) {
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                    return;
                }
                String result = response.body().string();
                if (BaseTool.isEmpty(result)) {
                    return;
                }
                try {
                    JSONObject jsonParser = new JSONObject(result);
                    int code = jsonParser.optInt("code");
                    // Any other code, or a body without one (optInt then gives 0), leaves the list
                    // untouched and shows no message.
                    if (code == 1) {
                        //删除
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Removal happens only after the server answers code 1, so a
                                // failed request leaves the row in place. The row is found by its
                                // bean, as rows removed or reloaded meanwhile shift the positions.
                                list.remove(bean);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });
    }
    protected void initEventAndData() {
        // The adapter shares this list instance, so rows change by editing list and then calling a
        // notify method.
        adapter = new MyFMAdapter(list, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        adapter.setDelListener(new MyFMAdapter.IDelListener() {
            @Override
            public void setDelPosition(int position) {
                // The swipe menu is closed before the request, so it does not stay open on a row
                // that may be removed.
                rv.closeMenu();
                unsubscribe(position);
            }
        });
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the current page, which initDataUi() has already moved past
                // the last page shown.
                getData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 1;
                // size is read before clear(), so the removed range covers every row that was on
                // screen; for example, 12 rows give notifyItemRangeRemoved(0, 12).
                int size = list.size();
                list.clear();
                if (null != adapter) {
                    adapter.notifyItemRangeRemoved(0, size);
                }
                getData();
            }
        });
        getData();
    }


    @OnClick(R.id.iv_close)
    public void clickFun(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                BaseTool.closeSence(this);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request from onCreate() is handled here; a denied or cancelled result
        // shows a toast and changes nothing else.
        if (requestCode == 0) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
                return;
            }

        }
    }

    private void getData() {
        // Guards against overlapping requests; the flag is cleared in initDataUi() and, through
        // LOAD_FAILED, on a non-200 reply, an empty body, a code other than 1, a missing data
        // object, a JSON error or a network failure.
        if (isLoading) {
            return;
        }
        isLoading = true;
        jsonListData = null;
        HttpUtils httpUtils = HttpUtils.getInstance(this);
        HashMap<String, String> params = new HashMap<>();
        // Example: after the first successful load page is 2, so a load-more sends page=2, and a
        // refresh sends page=1 again.
        params.put("page", "" + page);
        httpUtils.post("https://api.radio-app.example//api/v1.my/focus", params, new HttpUtils.MyCallback() {
            @Override
            public void success(final Response response) throws IOException {
                if (response.code() != 200) {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                    BaseTool.runOnUiToast((Activity) mContext, response.message());
                    return;
                }
                String result = response.body().string();
                if (BaseTool.isEmpty(result)) {
                    mHandler.sendEmptyMessage(LOAD_FAILED);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // A body whose code is not 1, or that has no data object, falls through to
                    // LOAD_FAILED below.
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (null != data) {
                            // getJSONArray throws if the inner "data" array is missing, and the
                            // catch turns that into LOAD_FAILED.
                            jsonListData = data.getJSONArray("data");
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
            }

            @Override
            public void failed(IOException e) {
                mHandler.sendEmptyMessage(LOAD_FAILED);
                BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
            }
        });
    }

    private void initDataUi() {
        // An empty or null array adds no rows, yet page still advances and isLoading clears below.
        // For example, page 3 returning [] leaves the rows unchanged, and the next load-more asks
        // for page 4.
        if (null != jsonListData && jsonListData.length() > 0) {
            for (int i = 0; i < jsonListData.length(); i++) {
                JSONObject jsonObject = jsonListData.optJSONObject(i);
                if (null != jsonObject) {
                    // Entries that are not objects or lack cast_object are skipped, so a page of
                    // 10 entries with 2 such entries adds 8 rows.
                    JSONObject castObject = jsonObject.optJSONObject("cast_object");
                    if (null != castObject) {
                        FMBean fmBean = DataInitTool.initFMWithJson(castObject);
                        list.add(fmBean);
                    }
                }
            }
            jsonListData = null;
        }
        adapter.notifyDataSetChanged();
        page++;
        isLoading = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mHandler) {
            // Dropping pending messages keeps a late LOAD_COMPLETE or LOAD_FAILED from touching
            // views after the activity is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
