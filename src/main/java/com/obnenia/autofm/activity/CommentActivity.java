/*
 * Shows and edits the comments of the one track passed in the intent under "music". Comments are
 * fetched from the server page by page; each request goes through BaseTool.loadCustomData, and its
 * reply comes back to mHandler as a message tagged with one of the LOAD_COMPLETE codes. The list
 * state (page, isLoading, reload, jsonListData) is shared by getData, the handler and initDataUi,
 * which run in that order for each page. Posting, replying, deleting and reporting also report
 * back through the handler. A reply target picked by tapping a comment is held in returnComment
 * until a post succeeds or the draft is emptied.
 */
package com.obnenia.autofm.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.CommentAdapter;
import com.obnenia.autofm.bean.CommentBean;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.ProgressDialogUtil;
import com.obnenia.autofm.tools.TopSmoothScroller;
import com.obnenia.autofm.view.RadiusImageView;
import com.obnenia.autofm.view.dialog.CommentEditviewDialog;
import com.obnenia.autofm.view.popupwindow.PopuCommentContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class CommentActivity extends UnAuthActivity {

    /**
     * Replaced by a new instance in sendMsg and msgDelete; the handler dismisses whichever one is
     * current.
     */
    ProgressDialogUtil progressDialogUtil;
    /**
     * This screen, set in onCreate.
     */
    public CommentActivity mContext;
    private String TAG = CommentActivity.class.getSimpleName();
    private String default_hint = "想说点什么呢";
    /**
     * Sort key sent with each list request, "default" or "time", switched by the radio group.
     */
    private String sort = "default";

    MusicBean musicBean;

    /**
     * Cleared and appended in place rather than reassigned; the adapter was built with this list.
     */
    List<CommentBean> list = new ArrayList<>();
    /**
     * Next page to request, starting at 1; reset to 1 by refresh and moved on in initDataUi.
     */
    private int page = 1;
    CommentAdapter adapter;
    /**
     * Raw rows of the latest reply; null while a request is in flight or when the reply held no
     * rows array.
     */
    JSONArray jsonListData;
    boolean isLoading = false;
    /**
     * Set by a refresh that comes while a load is in flight: that load's reply is dropped and the
     * new page 1 is asked for instead.
     */
    boolean reload = false;

    CommentEditviewDialog commentDialog;
    /**
     * Comment being answered, or null for a new top-level comment; sendMsg picks the endpoint from
     * it.
     */
    CommentBean returnComment;
    /**
     * Row index waiting for the server to confirm a delete; -1 means none, which includes the case
     * where the comment was no longer in the list.
     */
    private int delete_comment_position = -1;

    @BindView(R.id.comment_content_tv)
    TextView comment_content_tv;
    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.public_rv)
    RecyclerView rv_content;
    @BindView(R.id.rg_pay_way)
    RadioGroup rg_pay_way;

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.comment_item_img)
    RadiusImageView comment_item_img;
    @BindView(R.id.comment_item_title)
    TextView comment_item_title;
    @BindView(R.id.comment_item_des)
    TextView comment_item_des;
    @BindView(R.id.appBar)
    AppBarLayout appBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before initViews uses them, and initEvent needs the dialog that
        // initViews creates; refresh then loads page 1.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        progressDialogUtil = new ProgressDialogUtil(this);
        initViews();
        initEvent();
        refresh();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the record-audio request code is handled: a grant needs nothing here, and a denial
        // or an empty result shows a toast.
        switch (requestCode) {
            case PERMISSION_REQ_ID_RECORD_AUDIO:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void initViews() {

        commentDialog = new CommentEditviewDialog(this);
        musicBean = (MusicBean) getIntent().getSerializableExtra("music");
        // Without a track there is nothing to load: the screen closes and returns before the
        // adapter is made, so refresh and getData then skip their work.
        if (musicBean == null) {
            BaseTool.toast("参数错误");
            BaseTool.closeSence(this);
            return;
        }
        // The same placeholder image covers loading, a failed load and a null URL; both the source
        // and the decoded image are cached on disk.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_pre_fm)
                .error(R.mipmap.icon_pre_fm)
                .fallback(R.mipmap.icon_pre_fm)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide
                .with(mContext)
                .load(musicBean.getMusicAlbumPicUrl())
                .apply(options)
                .into(comment_item_img);

        comment_item_title.setText(musicBean.getMusicName());
        comment_item_des.setText(musicBean.getFMName());
        // The count comes from the passed track, not from the loaded rows, so it does not change
        // as pages load or comments are deleted.
        tv_title.setText("评论(" + musicBean.getComments_num() + ")");
        adapter = new CommentAdapter(list,this);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv_content.setLayoutManager(manager);
        rv_content.setAdapter(adapter);

        adapter.setOnCommentContentClickListener(new CommentAdapter.OnCommentContentClickListener(){

            @Override
            public void onCommentContentClick(int position, CommentBean msg) {
                // Replying needs a login; without one the login prompt is shown and no reply
                // target is set.
                if (!BaseTool.isLogin()) {
                    showLoginAlert();
                    return;
                }
                appBar.setExpanded(false);
                returnComment = msg;
                comment_content_tv.setHint("正在回复 " + msg.getUser_nick());
                //弹出键盘
                commentDialog.start_comment(comment_content_tv);

                // Scrolls the tapped comment into view with a smooth scroll through
                // TopSmoothScroller.
                TopSmoothScroller scroller = new TopSmoothScroller(mContext);
                scroller.setTargetPosition(position);
                rv_content.getLayoutManager().startSmoothScroll(scroller);
            }
        });

        adapter.setOnCommentContentLongClickListener(new CommentAdapter.OnCommentContentLongClickListener(){

            @Override
            public void onCommentContentLongClick(View view, CommentBean msg, int position) {

                // A long press opens a popup with delete, copy and report actions for this
                // comment.
                PopuCommentContent popuCommentContent = new PopuCommentContent(mContext, msg);
                popuCommentContent.show(view);
                popuCommentContent.setmItemClickListener(new PopuCommentContent.OnPopuItemClickListener() {
                    @Override
                    public void onDelete() {
                        popuCommentContent.dismiss();
                        // The row's current index is kept so it can be removed once the server
                        // confirms the delete.
                        delete_comment_position = list.indexOf(msg);
                        msgDelete(msg);
                    }

                    @Override
                    public void onCopy() {
                        if (BaseTool.copy(mContext, msg.getContent())) {
                            BaseTool.toast("复制成功");
                        }else {
                            BaseTool.toast("复制失败");
                        }
                        popuCommentContent.dismiss();
                    }

                    @Override
                    public void onReport() {
                        if (!BaseTool.isLogin()) {
                            showLoginAlert();
                            return;
                        }
                        // The report is sent as a "diss" action on the comment; its reply only
                        // shows a toast and leaves the list as it is.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("comment_id",msg.getId()+"");
                        map.put("action","diss");
                        BaseTool.loadCustomData(mContext,"https://api.fm-app.example//api/v1.comments/favoriate",map,mHandler, LOAD_COMPLETE_COMMENT_REPORT);

                        popuCommentContent.dismiss();
                    }
                });

            }
        });

    }

    /**
     * Starts over from page 1: the rows are dropped and the adapter told of the removal before the
     * request. If a load is in flight, reload records it; getData then returns at once, and the
     * handler throws away the old reply and asks for page 1 when that reply arrives. Example: a
     * load-more for page 3 is pending and the user pulls to refresh; page becomes 1 and the page-3
     * reply is discarded.
     */
    private void refresh() {
        this.page = 1;
        int size = list.size();
        list.clear();
        // adapter is null when initViews closed the screen early.
        if (adapter != null) adapter.notifyItemRangeRemoved(0, size);
        reload = isLoading;
        getData();
    }

    private final static int LOAD_COMPLETE = 1;
    private final static int LOAD_COMPLETE_COMMENT_ADD = 2;
    private final static int LOAD_COMPLETE_COMMENT_REPORT = 3;
    private final static int LOAD_COMPLETE_COMMENT_DELETE = 4;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so all list and flag changes happen on that one thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    // A refresh came in mid-load: the stale reply is dropped, and isLoading is
                    // cleared first so that getData is not blocked.
                    if (reload) {
                        reload = false;
                        isLoading = false;
                        getData();
                        break;
                    }
                    JSONObject object = (JSONObject) msg.obj;
                    if (object != null) {
                        // Rows are taken from data.data only when code is 1; any other reply
                        // leaves jsonListData null, which initDataUi treats as a failed page.
                        if(object.optInt("code")==1){
                            JSONObject data =object.optJSONObject("data");
                            if(data!=null) jsonListData = data.optJSONArray("data");
                        }

                    }
                    // Both indicators are stopped because the same request serves pull-to-refresh
                    // and load-more.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    initDataUi();
                    break;
                case LOAD_COMPLETE_COMMENT_ADD:
                    progressDialogUtil.dismiss();
                    // arg1 of 1 marks success; on failure the draft and the reply target are kept.
                    // The list is not reloaded here.
                    if (msg.arg1 == 1) {
                        if (commentDialog != null && commentDialog.isShowing()) commentDialog.hideAndResetInput();
                        returnComment = null;
                        comment_content_tv.setHint(default_hint);
                        comment_content_tv.setText("");
                        BaseTool.toast("评论已提交");
                    }
                    break;
                case LOAD_COMPLETE_COMMENT_REPORT:
                    progressDialogUtil.dismiss();
                    if (msg.arg1 == 1) {
                        BaseTool.toast("已举报");
                    }
                    break;
                case LOAD_COMPLETE_COMMENT_DELETE:
                    progressDialogUtil.dismiss();
                    if (msg.arg1 == 1) {
                        BaseTool.toast("评论已删除");
                        // The row is removed only while the screen is alive and an index is
                        // stored; the index is then reset so that a later reply cannot remove
                        // another row.
                        if (mContext != null && !mContext.isDestroyed() && delete_comment_position != -1) {
                            list.remove(delete_comment_position);
                            adapter.notifyItemRemoved(delete_comment_position);
                            delete_comment_position = -1;
                        }
                    }
                    break;
            }
        }
    };

    private void initEvent() {
        commentDialog.setOnCommentDialogHideListener(new CommentEditviewDialog.OnCommentDialogListener() {
            @Override
            public void onCommentDialogHide(EditText input_et) {
                // Closing the dialog with empty text also drops the reply target; with text, the
                // draft is copied to the bar so it stays there.
                String string = input_et.getText().toString();
                if (BaseTool.isEmpty(string)) {
                    returnComment = null;
                    comment_content_tv.setText("");
                    comment_content_tv.setHint(default_hint);
                } else {
                    comment_content_tv.setText(string);
                }
            }

            @Override
            public void onCommentSend(EditText input_et) {
                String string = input_et.getText().toString();
                if (BaseTool.isEmpty(string)) {
                    BaseTool.toast("请填写评论内容");
                    return;
                }

                sendMsg(string);

            }
        });

        // Load-more asks for the current page; refresh starts over from page 1.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                getData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refresh();
            }
        });

        rg_pay_way.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.rb_btn_0:
                        // Picking the sort that is already current does nothing; only a change
                        // reloads from page 1.
                        if(!"default".equals(sort)){
                            sort = "default";
                            refresh();
                        }
                        break;
                    case R.id.rb_btn_1:
                        if(!"time".equals(sort)) {
                            sort = "time";
                            refresh();
                        }
                        break;
                }
            }
        });

    }

    @OnClick({R.id.iv_back, R.id.comment_content_tv})
    public void clickFun(View view) {
        switch (view.getId()) {
            case R.id.comment_content_tv:
                if (!BaseTool.isLogin()) {
                    showLoginAlert();
                    return;
                }
                // Reopening keeps any earlier reply target, so the hint still names the user being
                // answered.
                if (returnComment != null) {
                    comment_content_tv.setHint("正在回复 " + returnComment.getUser_nick());
                }else{
                    comment_content_tv.setHint(default_hint);
                }
                commentDialog.start_comment(comment_content_tv);
                break;
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * With no reply target the text is posted as a new comment on the track by item_id; otherwise
     * it is posted as a reply by comment_id. Both replies arrive as LOAD_COMPLETE_COMMENT_ADD.
     */
    private void sendMsg(String msg) {
        progressDialogUtil = new ProgressDialogUtil(this);
        progressDialogUtil.show("提交中",true);
        HashMap<String, String> map = new HashMap<>();
        if (returnComment == null) {

            map.put("item_id",musicBean.getpId()+"");
            map.put("content",msg);
            BaseTool.loadCustomData(mContext,"https://api.fm-app.example//api/v1.comments/comments",map,mHandler, LOAD_COMPLETE_COMMENT_ADD);

        }else{
            map.put("comment_id",returnComment.getId()+"");
            map.put("content",msg);
            BaseTool.loadCustomData(mContext,"https://api.fm-app.example//api/v1.comments/commentsReply",map,mHandler, LOAD_COMPLETE_COMMENT_ADD);
        }
    }

    /**
     * Sends the delete by comment id; with a null comment the progress dialog is closed and
     * nothing is sent.
     */
    private void msgDelete(CommentBean msg) {
        progressDialogUtil = new ProgressDialogUtil(this);
        progressDialogUtil.show("处理中",true);
        HashMap<String, String> map = new HashMap<>();
        if (msg != null) {

            map.put("id",msg.getId()+"");
            BaseTool.loadCustomData(mContext,"https://api.fm-app.example//api/v1.comments/deleteReply",map,mHandler, LOAD_COMPLETE_COMMENT_DELETE);

        }else{
            progressDialogUtil.dismiss();
        }
    }

    private void getData() {
        // the activity is already closing when no music was passed in
        if (musicBean == null) return;
        // isLoading blocks a second request while one is in flight; it is cleared when the reply
        // is handled.
        if (isLoading) return;
        isLoading = true;
        // Cleared so that a reply without rows cannot reuse the rows of an earlier page.
        jsonListData = null;

        HashMap<String, String> map = new HashMap<>();
        map.put("page", this.page + "");
        map.put("sort", sort);
        map.put("item_id", musicBean.getpId()+"");
        BaseTool.loadCustomData(mContext, "https://api.fm-app.example//api/v1.comments/list", map, mHandler, LOAD_COMPLETE);
    }

    private void initDataUi() {

        // The page advances after each reply that came back, even an empty one, so the next
        // load-more asks for the following page; a failed page is asked for again.
        if (jsonListData != null) this.page++;
        // Rows are added in order; a JSON error stops at the failing row and keeps the rows
        // already added.
        try {
            if (jsonListData != null && jsonListData.length() > 0) {

                for (int i = 0; i < jsonListData.length(); i++) {
                    CommentBean commentBean = DataInitTool
                            .initCommentWithJson(jsonListData.getJSONObject(i));
                    list.add(commentBean);
                }
                jsonListData = null;
            }
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
        }
        // isLoading is cleared only here and on the reload path in the handler, so a page counts
        // as loading until its rows have been added.
        adapter.notifyDataSetChanged();
        this.isLoading = false;
    }

}
