/*
 * Lists comments, or a single placeholder row when the list is empty. Each comment row shows
 * author, time, text, avatar and like count, plus a link to CommentSubActivity for that comment
 * when it has replies. Liking and unliking are optimistic: fav first flips the row and its bean
 * through changeZanNum, then posts the change. On a server error, an unreadable reply or a network
 * failure, it applies the opposite change on the UI thread, but only while the holder still shows
 * the same comment. Text taps and long presses go to optional listeners, and the Context must be a
 * BaseActivity.
 */
package com.obnenia.autofm.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.BaseActivity;
import com.obnenia.autofm.activity.CommentSubActivity;
import com.obnenia.autofm.bean.CommentBean;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DateUtil;
import com.obnenia.autofm.tools.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAdapter extends RecyclerView.Adapter {
    /**
     * View types for the empty-list placeholder and for a normal comment row.
     */
    public static final int VIEW_TYPE_EMPTY = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public List<CommentBean> mList;
    private Context mContext;
    private OnCommentContentClickListener onCommentContentClickListener;

    private OnCommentContentLongClickListener onCommentContentLongClickListener;

    public CommentAdapter(List<CommentBean> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item so the placeholder row is shown; for example, 0
        // comments give 1 item and 3 comments give 3.
        if (mList.size() == 0) {
            return 1;
        } else {
            return mList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on position.
        if (mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.null_view_comment, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // placeholder, which binds nothing.
            return new RecyclerView.ViewHolder(item) {
            };
        } else {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            return new ViewHolder(item);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // These guards make binding a no-op for the placeholder row and for positions past the
        // list's end.
        if (mList == null || mList.size() < 1) {
            return;
        }
        if (mList.size() <= position) {
            return;
        }
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        final CommentBean commentBean = mList.get(position);
        final ViewHolder vo = (ViewHolder) holder;
        // Records which comment this holder now shows; changeZanNum updates it, and the network
        // callbacks compare against it before reverting.
        vo.bean = commentBean;
        // String concatenation turns a null value into the text null instead of throwing.
        vo.comment_user_nick_tv.setText("" + commentBean.getUser_nick());
        // createtime is in seconds; multiplying by the long 1000L keeps the product in long
        // arithmetic, so 1600000000 s becomes 1600000000000 ms without int overflow.
        vo.comment_user_time_tv.setText(DateUtil.getCommentTime(commentBean.getCreatetime() * 1000L));
        vo.comment_content_tv.setText("" + commentBean.getContent());
        // Sets the like count that changeZanNum later reads back and adjusts.
        vo.comment_zan_num_tv.setText("" + commentBean.getFavorite_num());

        // The else branch hides the reply link explicitly, because a recycled holder may still
        // have it visible from an earlier comment.
        if (commentBean.getComments_num() > 0) {
            vo.comment_nums_tv.setText(commentBean.getComments_num() + "条回复");
            vo.comment_nums_tv.setVisibility(View.VISIBLE);
            vo.comment_nums_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CommentSubActivity.class);
                    // The whole CommentBean goes into the Intent, so it passes through Intent
                    // serialisation rather than by reference.
                    intent.putExtra("comment", commentBean);
                    BaseTool.openSence((BaseActivity) mContext, intent);
                }
            });
        } else {
            vo.comment_nums_tv.setVisibility(View.GONE);
        }

        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_fm)
                .error(R.mipmap.icon_pre_fm)
                .fallback(R.mipmap.icon_pre_fm)
                .encodeQuality(90).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(commentBean.getUser_avatar()).apply(options).into(vo.comment_head_iv);

        // position is the one captured at bind time, not re-read at click time.
        vo.comment_content_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCommentContentClickListener != null) {
                    onCommentContentClickListener.onCommentContentClick(position, commentBean);
                }
            }
        });
        vo.comment_content_tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onCommentContentLongClickListener != null) {
                    onCommentContentLongClickListener.onCommentContentLongClick(vo.comment_content_tv, commentBean, position);
                }
                // Returning false leaves the long press unconsumed, so the ordinary click listener
                // may also fire when the finger lifts.
                return false;
            }
        });

        // Exactly one of the two icons is visible: comment_zan_img_iv when the comment is liked,
        // comment_unzan_img_iv otherwise.
        if (commentBean.isLike()) {
            vo.comment_zan_img_iv.setVisibility(View.VISIBLE);
            vo.comment_unzan_img_iv.setVisibility(View.GONE);
        } else {
            vo.comment_zan_img_iv.setVisibility(View.GONE);
            vo.comment_unzan_img_iv.setVisibility(View.VISIBLE);
        }
        // Both icons call fav, which tells them apart by view id.
        vo.comment_zan_img_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav(commentBean, v, vo);
            }
        });
        vo.comment_unzan_img_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fav(commentBean, v, vo);
            }
        });
    }

    /**
     * Works from the displayed count text, so that text must hold a plain integer or parseInt
     * throws. The row's bean follows, so a rebind shows the same state.
     */
    final void changeZanNum(boolean like, ViewHolder vo) {
        int zannum = 0;
        if (like) {
            vo.comment_zan_img_iv.setVisibility(View.VISIBLE);
            vo.comment_unzan_img_iv.setVisibility(View.GONE);
            zannum = Integer.parseInt(vo.comment_zan_num_tv.getText().toString());
            // Liking adds one to the shown count; for example, 4 becomes 5.
            zannum = zannum + 1;
            vo.comment_zan_num_tv.setText(zannum + "");
        } else {
            vo.comment_zan_img_iv.setVisibility(View.GONE);
            vo.comment_unzan_img_iv.setVisibility(View.VISIBLE);
            zannum = Integer.parseInt(vo.comment_zan_num_tv.getText().toString());
            // Unliking subtracts one but never goes below zero: 5 becomes 4, 1 becomes 0, and 0
            // stays 0.
            zannum = zannum > 1 ? zannum - 1 : 0;
            vo.comment_zan_num_tv.setText(zannum + "");
        }
        vo.bean.setLike(like);
        vo.bean.setFavorite_num(zannum);
    }

    private void fav(CommentBean commentBean, View view, final ViewHolder vo) {
        // When logged out, only a toast is shown; no count changes and nothing is sent.
        if (!BaseTool.isLogin()) {
            BaseTool.toast("请先登录");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("comment_id", commentBean.getId() + "");
        // Tapping the icon shown for a liked comment means unlike: with a count of 5, the action
        // is unfavoriate and the row shows 4 before the request goes out.
        final String action = view.getId() == R.id.comment_zan_img_iv ? "unfavoriate" : "favoriate";
        params.put("action", action);
        // Update the count right away; it is reverted if the request fails
        if (action.equals("unfavoriate")) {
            changeZanNum(false, vo);
        } else {
            changeZanNum(true, vo);
        }
        // The callbacks do all view work through runOnUiThread or runOnUiToast on the Activity.
        HttpUtils.getInstance(mContext)
                .post("https://api.example//api/v1.comments/favoriate", params, new HttpUtils.MyCallback() {
                    @Override
                    public void success(Response response) throws IOException {
                        String body = response.body().string();
                        // An empty body neither confirms nor reverts, so the optimistic change
                        // stays.
                        if (BaseTool.isEmpty(body)) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(body);
                            // Only code 1 counts as success; a missing code reads as 0 from optInt
                            // and is treated as a failure.
                            int code = obj.optInt("code");
                            if (code != 1) {
                                String msg = "未知错误";
                                if (obj.has("msg")) {
                                    msg = obj.optString("msg");
                                }
                                // Shows the server's msg when present, otherwise a generic
                                // message.
                                BaseTool.runOnUiToast((Activity) mContext, msg);
                                ((Activity) mContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the holder was recycled for another comment in the
                                        // meantime, the revert is skipped so that comment's row is
                                        // not changed.
                                        if (vo.bean != commentBean) return;
                                        if (action.equals("unfavoriate")) {
                                            // Undoes the earlier change by applying the opposite
                                            // one: a failed unlike that went from 5 to 4 goes back
                                            // to 5.
                                            changeZanNum(true, vo);
                                        } else {
                                            changeZanNum(false, vo);
                                        }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is reverted the same way, with the
                            // exception message as the toast.
                            e.printStackTrace();
                            BaseTool.runOnUiToast((Activity) mContext, e.getMessage());
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (vo.bean != commentBean) return;
                                    if (action.equals("unfavoriate")) {
                                        changeZanNum(true, vo);
                                    } else {
                                        changeZanNum(false, vo);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(IOException e) {
                        // A network failure also reverts, guarded by the same holder check.
                        BaseTool.runOnUiToast((Activity) mContext, "服务器打盹了");
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (vo.bean != commentBean) return;
                                if (action.equals("unfavoriate")) {
                                    changeZanNum(true, vo);
                                } else {
                                    changeZanNum(false, vo);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * Pass null to stop forwarding text taps; the click handler checks for null.
     */
    public void setOnCommentContentClickListener(OnCommentContentClickListener onCommentContentClickListener) {
        this.onCommentContentClickListener = onCommentContentClickListener;
    }

    public void setOnCommentContentLongClickListener(OnCommentContentLongClickListener onCommentContentLongClickListener) {
        this.onCommentContentLongClickListener = onCommentContentLongClickListener;
    }

    public interface OnCommentContentClickListener {
        void onCommentContentClick(int position, CommentBean commentBean);
    }

    public interface OnCommentContentLongClickListener {
        void onCommentContentLongClick(View v, CommentBean commentBean, int position);
    }

    /**
     * Holds one comment row's views plus the comment currently bound to it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private View rootVeiw;
        private TextView comment_content_tv, comment_user_nick_tv, comment_user_time_tv, comment_zan_num_tv, comment_nums_tv;
        private ImageView comment_zan_img_iv, comment_unzan_img_iv;
        private ImageView comment_head_iv;
        private LinearLayout comment_sub_ll;
        private CommentBean bean;

        public ViewHolder(View rootVeiw) {
            super(rootVeiw);
            this.rootVeiw = rootVeiw;
            comment_content_tv = rootVeiw.findViewById(R.id.comment_content_tv);
            comment_head_iv = rootVeiw.findViewById(R.id.comment_head_iv);
            comment_sub_ll = rootVeiw.findViewById(R.id.comment_sub_ll);
            comment_user_nick_tv = rootVeiw.findViewById(R.id.comment_user_nick_tv);
            comment_user_time_tv = rootVeiw.findViewById(R.id.comment_user_time_tv);
            comment_zan_img_iv = rootVeiw.findViewById(R.id.comment_zan_img_iv);
            comment_unzan_img_iv = rootVeiw.findViewById(R.id.comment_unzan_img_iv);
            comment_zan_num_tv = rootVeiw.findViewById(R.id.comment_zan_num_tv);
            comment_nums_tv = rootVeiw.findViewById(R.id.comment_nums_tv);
        }
    }
}
