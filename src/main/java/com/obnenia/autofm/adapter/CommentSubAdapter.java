/*
 * Shows comments in a RecyclerView, with a single placeholder row when the list is empty. Each
 * bound row fills in the nick, time, text, like count and avatar, and shows an @-reply line when
 * the comment answers another one. Tapping a like icon goes through fav. fav first flips the icon
 * and count through changeZanNum, then posts the change to the server. It flips them back if the
 * reply's code is not 1 or the request fails. Taps and long presses on the content go to listeners
 * that the host sets.
 */
package com.obnenia.autofm.adapter;

import android.app.Activity;
import android.content.Context;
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

public class CommentSubAdapter extends RecyclerView.Adapter {

    /**
     * Public and held by reference, so the owner can change it but must notify the adapter before
     * rows follow the change.
     */
    public List<CommentBean> mList;//数据源

    /**
     * Used for Glide and the HTTP call, and cast to Activity to run toasts and rollbacks on the UI
     * thread, so it has to be an Activity.
     */
    private Context mContext;

    public static final int VIEW_TYPE_EMPTY = 0;

    public static final int VIEW_TYPE_ITEM = 1;

    public CommentSubAdapter(List<CommentBean> list, Context mContext) {

        this.mList = list;
        this.mContext = mContext;
    }


    /**
     * Reports one row for an empty list so the placeholder can be shown; size 0 gives 1, size 3
     * gives 3.
     */
    @Override
    public int getItemCount() {
        if (mList.size() == 0) {
            return 1;
        }
        return mList.size();
    }

    /**
     * All positions get the same type: EMPTY while the list is empty, ITEM otherwise.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    /**
     * The placeholder is a bare anonymous ViewHolder, not the inner ViewHolder, so
     * onBindViewHolder's instanceof check leaves it untouched.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_EMPTY) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.null_view_comment, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
            return new ViewHolder(v);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips binding when there is no data, which covers the placeholder row at position 0 of
        // an empty list.
        if (mList == null || mList.size() < 1 || mList.size() < position) return;
        if (holder instanceof ViewHolder) {
            final CommentBean commentBean = mList.get(position);
            final ViewHolder vo = (ViewHolder) holder;
            // Records which comment this holder shows now; the rollbacks in fav compare against it
            // to tell whether the row was reused.
            vo.bean = commentBean;
            // The "" + forces a string, so a null nick shows as the text null.
            vo.comment_user_nick_tv.setText("" + commentBean.getUser_nick());
            // The long multiply by 1000 treats createtime as seconds; the L keeps a value such as
            // 1,700,000,000 × 1000 from overflowing int.
            vo.comment_user_time_tv.setText(DateUtil.getCommentTime(commentBean.getCreatetime()*1000L));
            vo.comment_content_tv.setText("" + commentBean.getContent());
            vo.comment_zan_num_tv.setText("" + commentBean.getFavorite_num());
            if (commentBean.getComments_num() > 0) {
                vo.comment_sub_ll.setVisibility(View.VISIBLE);
            } else {
                vo.comment_sub_ll.setVisibility(View.GONE);
            }

            // The same drawable serves for loading, error and a null URL, so a missing avatar
            // still shows the default icon.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_pre_fm)
                    .error(R.mipmap.icon_pre_fm)
                    .fallback(R.mipmap.icon_pre_fm)
                    .encodeQuality(90)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(mContext).load(commentBean.getUser_avatar()).apply(options)
                    .into(vo.comment_head_iv);

            // The position passed on is the one this row had when it was bound.
            vo.comment_content_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (onCommentContentClickListener != null) {
                        onCommentContentClickListener.onCommentContentClick(position,commentBean);
                    }
                }
            });

            vo.comment_content_tv.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onCommentContentLongClickListener != null) {
                        onCommentContentLongClickListener.onCommentContentLongClick(vo.comment_content_tv,commentBean,position);
                    }

                    // Returning false leaves the long press unconsumed, so the tap listener may
                    // still run when the finger lifts.
                    return false;
                }
            });



            // Exactly one of the two like icons is visible; fav reads which one was tapped to
            // choose the action.
            if (commentBean.isLike()) {
                vo.comment_zan_img_iv.setVisibility(View.VISIBLE);
                vo.comment_unzan_img_iv.setVisibility(View.GONE);
            } else {
                vo.comment_zan_img_iv.setVisibility(View.GONE);
                vo.comment_unzan_img_iv.setVisibility(View.VISIBLE);
            }

            // Runs after the comment-count check and sets comment_sub_ll's final visibility from
            // the reply id alone.
            if (commentBean.getReplay_id() > 0) {
                vo.comment_sub_ll.setVisibility(View.VISIBLE);
                vo.comment_content_sub_tv.setText("@" + commentBean.getReplay_nick() + ":" + commentBean.getReplay_content());
            } else {
                vo.comment_sub_ll.setVisibility(View.GONE);
            }

            // Both icons call fav with the tapped view, and its id, not isLike, picks like or
            // unlike.
            vo.comment_zan_img_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentSubAdapter.this.fav(commentBean, v,vo);
                }
            });

            vo.comment_unzan_img_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentSubAdapter.this.fav(commentBean, v,vo);
                }
            });

        }

    }

     /**
      * Changes the like icons and the displayed count in place, and the row's bean with them. The
      * count text has to parse as an int.
      */
     final void changeZanNum(boolean isAdd, ViewHolder vo) {
        if (isAdd) {
            vo.comment_zan_img_iv.setVisibility(View.VISIBLE);
            vo.comment_unzan_img_iv.setVisibility(View.GONE);
            int num = Integer.parseInt(vo.comment_zan_num_tv.getText().toString());
            num++;
            vo.comment_zan_num_tv.setText(""+num);
        } else {
            vo.comment_zan_img_iv.setVisibility(View.GONE);
            vo.comment_unzan_img_iv.setVisibility(View.VISIBLE);
            int num = Integer.parseInt(vo.comment_zan_num_tv.getText().toString());
            if (num>1){
                num--;
            }else {
                num=0;
            }
            vo.comment_zan_num_tv.setText(""+num);
        }
        vo.bean.setLike(isAdd);
        vo.bean.setFavorite_num(Integer.parseInt(vo.comment_zan_num_tv.getText().toString()));
    }

    /**
     * Holds the row's views, looked up once, plus bean, the comment last bound into it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView comment_content_tv;
        private ImageView comment_head_iv;
        private LinearLayout comment_sub_ll;
        private TextView comment_user_nick_tv;
        private TextView comment_user_time_tv;
        private ImageView comment_zan_img_iv;
        private ImageView comment_unzan_img_iv;
        private TextView comment_zan_num_tv;
        private TextView comment_content_sub_tv;
        private View rootVeiw;
        private CommentBean bean;

        public ViewHolder(View view) {
            super(view);
            rootVeiw = view;
            this.comment_content_tv = view.findViewById(R.id.comment_content_tv);
            this.comment_head_iv = view.findViewById(R.id.comment_head_iv);
            this.comment_sub_ll = view.findViewById(R.id.comment_sub_ll);
            this.comment_user_nick_tv = view.findViewById(R.id.comment_user_nick_tv);
            this.comment_user_time_tv = view.findViewById(R.id.comment_user_time_tv);
            this.comment_zan_img_iv = view.findViewById(R.id.comment_zan_img_iv);
            this.comment_unzan_img_iv = view.findViewById(R.id.comment_unzan_img_iv);
            this.comment_zan_num_tv = view.findViewById(R.id.comment_zan_num_tv);
            this.comment_content_sub_tv = view.findViewById(R.id.comment_content_sub_tv);

        }

    }

    /**
     * Changes the UI and the bean before the POST, and each failure path reverses that change on
     * the UI thread.
     */
    private void fav(CommentBean commentBean, View v, ViewHolder vo) {
        // A logged-out user gets a toast and nothing changes.
        if (!BaseTool.isLogin()) {
            BaseTool.toast("请先登录");
            return;
        }

        HashMap map = new HashMap<>();
        map.put("comment_id", "" + commentBean.getId());
        // A tap on the filled icon means the comment is liked, so the action is unfavoriate; a tap
        // on the empty icon sends favoriate.
        final String _action = v.getId() == R.id.comment_zan_img_iv ? "unfavoriate" : "favoriate";
        map.put("action", _action);

        if (_action.equals("unfavoriate")) {
            changeZanNum(false,vo);
        } else {
            changeZanNum(true,vo);
        }



        HttpUtils.getInstance(mContext).post("https://api.service.example//api/v1.comments/favoriate", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                String result = response.body().string();
                // An empty body returns without rollback, so the change made before the request
                // stays.
                if (BaseTool.isEmpty(result)) return;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Any code other than 1 counts as failure; the reply's msg is shown if
                    // present, otherwise a default text.
                    if (jsonObject.optInt("code") != 1) {
                        String msg = "未知错误";
                        if (jsonObject.has("msg")) {
                            msg = jsonObject.optString("msg");
                        }
                        BaseTool.runOnUiToast((Activity) mContext, msg);

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Applies the opposite of the change made before the request,
                                // unless the row has been rebound to another comment since.
                                if (vo.bean != commentBean) return;
                                if (_action.equals("unfavoriate")) {
                                    changeZanNum(true,vo);
                                } else {
                                    changeZanNum(false,vo);
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Unparseable JSON is handled like a refused request: the parser's message is
                    // toasted and the change is reversed.
                    BaseTool.runOnUiToast((Activity) mContext, e.getMessage());

                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same guard as above: skips the reversal if the holder now shows
                            // another comment.
                            if (vo.bean != commentBean) return;
                            if (_action.equals("unfavoriate")) {
                                changeZanNum(true,vo);
                            } else {
                                changeZanNum(false,vo);
                            }
                        }
                    });
                }

            }

            @Override
            public void failed(IOException e) {

                // A network failure toasts a fixed message and reverses the change, with the same
                // rebind guard.
                BaseTool.runOnUiToast((Activity) mContext, "服务器打盹了");
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (vo.bean != commentBean) return;
                        if (_action.equals("unfavoriate")) {
                            changeZanNum(true,vo);
                        } else {
                            changeZanNum(false,vo);
                        }
                    }
                });
            }
        });
    }



    /**
     * Optional; while it is null, content taps do nothing.
     */
    private OnCommentContentClickListener onCommentContentClickListener;

    public void setOnCommentContentClickListener(OnCommentContentClickListener onCommentContentClickListener) {
        this.onCommentContentClickListener = onCommentContentClickListener;
    }

    public  interface OnCommentContentClickListener {
        void onCommentContentClick(int position, CommentBean commentBean);
    }

    /**
     * Optional; receives the content TextView, the comment and its bound position.
     */
    private OnCommentContentLongClickListener onCommentContentLongClickListener;

    public void setOnCommentContentLongClickListener(OnCommentContentLongClickListener onCommentContentLongClickListener) {
        this.onCommentContentLongClickListener = onCommentContentLongClickListener;
    }

    public  interface OnCommentContentLongClickListener {
        void onCommentContentLongClick(View view,CommentBean commentBean, int position);
    }
}
