/*
 * Shows one comment and a paged list of its replies, and lets a logged-in user reply, like,
 * report, copy and delete. onCreate binds the views and fills the header from the "comment" extra,
 * and onResume calls refresh, which asks for page 1 through getData. Each request passes mHandler
 * and a message code, and mHandler's switch on those codes handles the replies. List replies land
 * in jsonListData and are appended by initDataUi, which also advances page. State shared across
 * callbacks includes list, page, isLoading, reload, returnComment and delete_comment_position, all
 * touched only from the main thread's handler and UI callbacks.
 */
package com.obnenia.autofm.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.CommentSubAdapter;
import com.obnenia.autofm.bean.CommentBean;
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

public class CommentSubActivity extends UnAuthActivity {

    /**
     * This screen, set in onCreate. Handler callbacks check it for destruction before touching the
     * adapter.
     */
    public CommentSubActivity mContext = null;
    private String TAG = CommentSubActivity.class.getSimpleName();
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.public_rv)
    RecyclerView rv_content;
    @BindView(R.id.refesh)
    SmartRefreshLayout refreshLayout;

    CommentSubAdapter adapter;

    @BindView(R.id.comment_bottom_content_tv)
    TextView comment_bottom_content_tv;

    @BindView(R.id.comment_head_iv)
    RadiusImageView comment_head_iv;

    @BindView(R.id.comment_user_nick_tv)
    TextView comment_user_nick_tv;

    @BindView(R.id.comment_user_time_tv)
    TextView comment_user_time_tv;

    @BindView(R.id.comment_zan_num_tv)
    TextView comment_zan_num_tv;

    @BindView(R.id.comment_unzan_img_iv)
    ImageView comment_unzan_img_iv;

    @BindView(R.id.comment_zan_img_iv)
    ImageView comment_zan_img_iv;

    @BindView(R.id.comment_content_tv)
    TextView comment_content_tv;

    CommentEditviewDialog commentDialog;
    ProgressDialogUtil progressDialogUtil;

    /**
     * Hint shown when no particular reply is targeted. initViews replaces it with the parent
     * author's name, and the bottom bar falls back to it whenever returnComment is cleared.
     */
    private String default_hint = "想说点什么呢";
    /**
     * Reply currently being answered. When null, sendMsg sends no reply_id, so the text goes to
     * the parent comment.
     */
    CommentBean returnComment;
    private String sort = "default";

    /**
     * Rows shown by the adapter. The adapter is built over this list, and each change here is
     * followed by a notify call.
     */
    List<CommentBean> list = new ArrayList<>();
    /**
     * Hand-off from mHandler to initDataUi for one page. Null means no usable page arrived, and
     * getData clears it before each request so an old array is never reused.
     */
    JSONArray jsonListData = null;
    /**
     * Next page to request. It is reset to 1 by refresh and advanced after every page that came
     * back, even an empty one; a failed page is asked for again.
     */
    private int page = 1;
    /**
     * Guards getData so only one list request is in flight. It is cleared when the response is
     * handled.
     */
    boolean isLoading = false;
    /**
     * Set by a refresh that comes while a load is in flight: that load's reply is dropped and the
     * new page 1 is asked for instead.
     */
    boolean reload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before ButterKnife.bind, because binding looks the views up in
        // this content.
        setContentView(R.layout.activity_comment_sub);
        mContext = this;
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);
        ButterKnife.bind(this);
        progressDialogUtil = new ProgressDialogUtil(this);
        initViews();
        // initEvent runs after initViews because it attaches a listener to commentDialog, which
        // initViews creates.
        initEvent();
    }

    CommentBean mCommentBean;

    /**
     * Without the "comment" extra, the screen toasts and closes before any header or adapter
     * setup.
     */
    private void initViews() {
        commentDialog = new CommentEditviewDialog(this);
        mCommentBean = (CommentBean) getIntent().getSerializableExtra("comment");
        if (mCommentBean == null) {
            BaseTool.toast("参数错误");
            BaseTool.closeSence(this);
            return;
        }

        default_hint = "正在回复 " + mCommentBean.getUser_nick();
        comment_bottom_content_tv.setHint(default_hint);

        // The same image covers loading, error and a null URL (fallback). DiskCacheStrategy.ALL
        // keeps both the source and the resized image on disk.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_fm)
                .error(R.mipmap.icon_pre_fm)
                .fallback(R.mipmap.icon_pre_fm)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(mContext)
                .load(mCommentBean.getUser_avatar())
                .apply(options)
                .into(comment_head_iv);

        // Exactly one of the two like icons is visible. fav and the LOAD_COMPLETE_COMMENT_ZAN
        // branch later read this visibility as the current like state.
        if (mCommentBean.isLike()) {
            comment_unzan_img_iv.setVisibility(View.GONE);
            comment_zan_img_iv.setVisibility(View.VISIBLE);
        } else {
            comment_unzan_img_iv.setVisibility(View.VISIBLE);
            comment_zan_img_iv.setVisibility(View.GONE);

        }

        comment_content_tv.setText(mCommentBean.getContent());
        comment_user_nick_tv.setText(mCommentBean.getUser_nick());
        // The int is turned into a string so setText does not treat it as a resource id.
        // changeZanNum parses this text back into a number.
        comment_zan_num_tv.setText("" + mCommentBean.getFavorite_num());
        comment_user_time_tv.setText(mCommentBean.getCreatetime_text());

        // The title count is set once here from the bean.
        tv_title.setText("回复(" + mCommentBean.getComments_num() + ")");

        adapter = new CommentSubAdapter(list, this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_content.setLayoutManager(linearLayoutManager);
        rv_content.setAdapter(adapter);


        // A tap on a reply row needs login, makes that reply the target, opens the input dialog
        // and smooth-scrolls the list to that row.
        adapter.setOnCommentContentClickListener(new CommentSubAdapter.OnCommentContentClickListener() {
            @Override
            public void onCommentContentClick(final int position, CommentBean _returnComment) {
                if (!BaseTool.isLogin()) {
                    showLoginAlert();
                    return;
                }

                CommentSubActivity.this.returnComment = _returnComment;
                comment_bottom_content_tv.setHint("正在回复 " + _returnComment.getUser_nick());
                commentDialog.start_comment(comment_bottom_content_tv);
                TopSmoothScroller linearSmoothScroller = new TopSmoothScroller(mContext);
                linearSmoothScroller.setTargetPosition(position);
                rv_content.getLayoutManager().startSmoothScroll(linearSmoothScroller);
            }
        });

        // A long press opens a popup with delete, copy and report actions for that reply.
        adapter.setOnCommentContentLongClickListener(new CommentSubAdapter.OnCommentContentLongClickListener() {
            @Override
            public void onCommentContentLongClick(View v, final CommentBean _commentBean, final int position) {
                final PopuCommentContent popuCommentContent = new PopuCommentContent(mContext, _commentBean);
                popuCommentContent.show(v);
                popuCommentContent.setmItemClickListener(new PopuCommentContent.OnPopuItemClickListener() {
                    @Override
                    public void onDelete() {
                        // Stored because the delete result arrives later in mHandler, which needs
                        // the row's current index to remove it.
                        delete_comment_position = list.indexOf(_commentBean);
                        msgDelete(_commentBean);
                        popuCommentContent.dismiss();
                    }

                    @Override
                    public void onCopy() {
                        if (BaseTool.copy(mContext, _commentBean.getContent())) {
                            BaseTool.toast("复制成功");
                        } else {
                            BaseTool.toast("复制失败");
                        }
                        popuCommentContent.dismiss();
                    }

                    @Override
                    public void onReport() {
                        // Reporting uses the like endpoint with action "diss". Its reply is
                        // handled as LOAD_COMPLETE_COMMENT_REPORT, which toasts only when arg1 is
                        // 1.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("comment_id", _commentBean.getId() + "");
                        params.put("action", "diss");
                        BaseTool.loadCustomData(mContext, "https://service.example//api/v1.comments/favoriate", params, mHandler, LOAD_COMPLETE_COMMENT_REPORT);
                        popuCommentContent.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Empties the view at once and restarts from page 1. If a load is in flight, getData returns
     * early, and reload makes mHandler drop that reply and fetch page 1. For example, with page 3
     * in flight a pull empties the list, sets page=1 and reload=true. When page 3 arrives it is
     * discarded, isLoading is cleared and page 1 is requested.
     */
    private void refresh() {
        page = 1;
        list.clear();
        adapter.notifyDataSetChanged();
        reload = isLoading;
        getData();
    }

    private void initEvent() {
        // Hiding the dialog with empty text drops the reply target and restores the default hint.
        // Non-empty text stays in the bottom bar as a draft.
        commentDialog.setOnCommentDialogHideListener(new CommentEditviewDialog.OnCommentDialogListener() {
            @Override
            public void onCommentDialogHide(EditText edit) {
                String msg = edit.getText().toString();
                if (BaseTool.isEmpty(msg)) {
                    returnComment = null;

                    comment_bottom_content_tv.setText("");
                    comment_bottom_content_tv.setHint(default_hint);
                } else {
                    comment_bottom_content_tv.setText(msg);
                }
            }

            @Override
            public void onCommentSend(EditText edit) {
                String msg = edit.getText().toString();
                // Empty input is refused with a toast and never reaches sendMsg.
                if (BaseTool.isEmpty(msg)) {
                    BaseTool.toast("请填写评论内容");
                    return;
                }
                sendMsg(msg);
            }
        });

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the current page. If a load is already running, getData
                // returns without a new request.
                getData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 刷新重置数据、页码、视图
                refresh();
            }
        });
    }


    /**
     * Called for five views through the click listeners set in the view binding. Every branch
     * except back requires login.
     */
    @OnClick({R.id.iv_back, R.id.comment_bottom_content_tv, R.id.comment_content_tv, R.id.comment_unzan_img_iv, R.id.comment_zan_img_iv})
    public void clickFun(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                BaseTool.closeSence(this);
                break;
            case R.id.comment_bottom_content_tv:
                if (!BaseTool.isLogin()) {
                    showLoginAlert();
                    return;
                }
                // The bottom bar keeps the current target, so the hint names it again or falls
                // back to the default.
                if (returnComment != null) {
                    comment_bottom_content_tv.setHint("正在回复 " + returnComment.getUser_nick());
                } else {
                    comment_bottom_content_tv.setHint(default_hint);
                }

                commentDialog.start_comment(comment_bottom_content_tv);
                break;

            case R.id.comment_content_tv:
                if (!BaseTool.isLogin()) {
                    showLoginAlert();
                    return;
                }
                // Tapping the parent's text clears any reply target, so the next send answers the
                // parent comment.
                if (returnComment != null) {
                    returnComment = null;
                }
                comment_bottom_content_tv.setHint(default_hint);

                commentDialog.start_comment(comment_bottom_content_tv);
                break;
            // Both like icons go to fav, which chooses like or unlike from the view's id.
            case R.id.comment_unzan_img_iv:
                if (!BaseTool.isLogin()) {
                    showLoginAlert();
                    return;
                }
                fav(v);
                break;
            case R.id.comment_zan_img_iv:
                if (!BaseTool.isLogin()) {
                    showLoginAlert();
                    return;
                }
                fav(v);
                break;
        }
    }

    /**
     * Index of the row awaiting a delete reply. -1 means none is pending.
     */
    private int delete_comment_position = -1;
    private final static int LOAD_COMPLETE = 1;
    private final static int LOAD_COMPLETE_COMMENT_ADD = 2;
    private final static int LOAD_COMPLETE_COMMENT_REPORT = 3;
    private final static int LOAD_COMPLETE_COMMENT_ZAN = 4;
    private final static int LOAD_COMPLETE_COMMENT_DELETE = 5;
    /**
     * Built with the no-argument constructor while the activity is created, so it uses the
     * creating thread's looper. An arg1 of 1 is treated as success in the reply branches.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_COMPLETE:
                    if (reload) {
                        reload = false;
                        isLoading = false;
                        getData();
                        break;
                    }
                    // A failed or malformed response leaves jsonListData null. The refresh
                    // spinners still stop, and initDataUi keeps the page for the next try.
                    JSONObject object = (JSONObject) msg.obj;
                    // Only a response with code 1 and a "data" object holding a "data" array gives
                    // rows.
                    if (object != null && object.optInt("code") == 1) {
                        JSONObject data = object.optJSONObject("data");
                        if (data != null) {
                            jsonListData = data.optJSONArray("data");
                        }
                    }

                    // Both spinners are stopped because either a pull-to-refresh or a load-more
                    // may have started this load.
                    refreshLayout.finishRefresh(true);
                    refreshLayout.finishLoadMore(true);
                    initDataUi();
                    break;
                case LOAD_COMPLETE_COMMENT_ADD:
                    ProgressDialogUtil.dismiss();
                    // On success the dialog is reset and the target cleared. On failure nothing is
                    // reset, so the typed text stays.
                    if (msg.arg1 == 1) {
                        if (commentDialog != null && commentDialog.isShowing()) {
                            commentDialog.hideAndResetInput();
                        }
                        returnComment = null;
                        comment_bottom_content_tv.setHint(default_hint);
                        comment_bottom_content_tv.setText("");
                        BaseTool.toast("评论已提交");
                    }
                    break;
                case LOAD_COMPLETE_COMMENT_REPORT:
                    ProgressDialogUtil.dismiss();
                    if (msg.arg1 == 1) {
                        BaseTool.toast("已举报");
                    }
                    break;
                case LOAD_COMPLETE_COMMENT_ZAN:
                    // the like state was switched before the request; undo it on failure
                    if (msg.arg1 != 1) {
                        // For example, after a like that failed, the liked icon is visible, so
                        // changeZanNum(false) switches it back and lowers the count by one.
                        if (comment_zan_img_iv.getVisibility() == View.VISIBLE) {
                            changeZanNum(false);
                        } else {
                            changeZanNum(true);
                        }
                    }
                    break;
                case LOAD_COMPLETE_COMMENT_DELETE:
                    ProgressDialogUtil.dismiss();
                    if (msg.arg1 == 1) {
                        BaseTool.toast("评论已删除");
                        // The row is removed by the index saved in onDelete, and the stored index
                        // is reset to -1 afterwards.
                        if (mContext != null && !mContext.isDestroyed() && (delete_comment_position != -1)) {
                            list.remove(delete_comment_position);
                            adapter.notifyItemRemoved(delete_comment_position);
                            delete_comment_position = -1;
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQ_ID_RECORD_AUDIO) {
            // A cancelled request gives an empty grantResults, which counts as a failure here just
            // like a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "获取权限失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume does the first load and reloads from page 1 whenever the
        // screen comes back.
        refresh();
    }

    /**
     * comment_id always names the parent comment, and reply_id is added only when a reply is
     * targeted. The progress dialog shown here is dismissed in the LOAD_COMPLETE_COMMENT_ADD
     * branch.
     */
    private void sendMsg(String msg) {
        progressDialogUtil = new ProgressDialogUtil(this);
        ProgressDialogUtil.show("提交中", true);
        HashMap<String, String> params = new HashMap<String, String>();
        //1 回复评论
        if (returnComment != null) {
            params.put("reply_id", returnComment.getId() + "");
        }
        // 2. 评论
        params.put("comment_id", mCommentBean.getId() + "");
        params.put("content", msg);
        BaseTool.loadCustomData(mContext, "https://service.example//api/v1.comments/commentsReply", params, mHandler, LOAD_COMPLETE_COMMENT_ADD);
    }

    /**
     * Updates both the icons and the count text. Because the count is parsed from the text view,
     * that text must hold a plain integer.
     */
    private void changeZanNum(boolean isZan) {
        if (isZan) {
            comment_zan_img_iv.setVisibility(View.VISIBLE);
            comment_unzan_img_iv.setVisibility(View.GONE);

            int num = Integer.parseInt(comment_zan_num_tv.getText().toString()) + 1;
            comment_zan_num_tv.setText("" + num);
        } else {
            comment_zan_img_iv.setVisibility(View.GONE);
            comment_unzan_img_iv.setVisibility(View.VISIBLE);

            int num = Integer.parseInt(comment_zan_num_tv.getText().toString());
            // Decrementing never goes below 0. For example, "5" becomes 4, "1" becomes 0, and "0"
            // stays 0.
            num = num > 1 ? (--num) : 0;
            comment_zan_num_tv.setText("" + num);

        }
    }

    /**
     * A tap on the liked icon sends unfavoriate, and any other tap sends favoriate. The icons and
     * count are switched before the request, and a failed reply switches them back.
     */
    private void fav(final View view) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("comment_id", "" + mCommentBean.getId());
        String action = "";
        if (view.getId() == R.id.comment_zan_img_iv) {
            action = "unfavoriate";
        } else {
            action = "favoriate";
        }
        params.put("action", action);
        if (action.equals("unfavoriate")) {
            changeZanNum(false);
        } else {
            changeZanNum(true);
        }

        BaseTool.loadCustomData(mContext, "https://service.example//api/v1.comments/favoriate", params, mHandler, LOAD_COMPLETE_COMMENT_ZAN);
    }

    /**
     * A null comment sends no request and only dismisses the progress dialog just shown.
     */
    private void msgDelete(CommentBean comment) {
        progressDialogUtil = new ProgressDialogUtil(this);
        ProgressDialogUtil.show("处理中", true);
        final HashMap<String, String> params = new HashMap<String, String>();

        if (comment != null) {
            params.put("id", "" + comment.getId());
            BaseTool.loadCustomData(mContext, "https://service.example//api/v1.comments/deleteReply", params, mHandler, LOAD_COMPLETE_COMMENT_DELETE);
        } else {
            ProgressDialogUtil.dismiss();
        }
    }

    /**
     * At most one list request runs at a time. isLoading stays set until initDataUi runs or a
     * reload restarts the request.
     */
    private void getData() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        jsonListData = null;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");
        params.put("comment_id", mCommentBean.getId() + "");

        BaseTool.loadCustomData(mContext, "https://service.example//api/v1.comments/replyList", params, mHandler, LOAD_COMPLETE);
    }

    /**
     * page advances whenever an array came back, even an empty one, but not after a failure. For
     * example, if page 2 returns 10 items, they are appended and page becomes 3. If page 3 then
     * returns [], nothing is added and page becomes 4.
     */
    private void initDataUi() {
        if (jsonListData != null) page++;
        try {
            if (jsonListData != null && jsonListData.length() > 0) {
                for (int i = 0; i < jsonListData.length(); i++) {
                    list.add(DataInitTool.initCommentWithJson(jsonListData.getJSONObject(i)));
                }
                jsonListData = null;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter.notifyDataSetChanged();
        // Cleared last, so a load-more fired during the update above still finds the request
        // marked as running.
        isLoading = false;
    }
}
