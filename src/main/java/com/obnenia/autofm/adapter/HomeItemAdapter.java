/*
 * Shows a list of music items in a RecyclerView and falls back to a single placeholder row when
 * the list is empty. getItemCount and getItemViewType both look only at the list size, so an empty
 * list gives one VIEW_TYPE_EMPTY row from null_view, and a non-empty list gives one item row per
 * entry. onBindViewHolder loads the cover with Glide, shows or hides the tag and VIP badge, and
 * shows either the play button or the playing view depending on currPlayIndex, which
 * setCurrPlayIndex changes before a full refresh. Taps are passed with the bound position to two
 * optional listeners.
 */
package com.obnenia.autofm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.MusicBean;

import java.util.List;

public class HomeItemAdapter extends RecyclerView.Adapter {
    public static final int VIEW_TYPE_EMPTY = 0; // 空消息提示框
    public static final int VIEW_TYPE_ITEM = 1; // 正常的列表项

    /**
     * The same list object the caller passed in, so add() clears and refills the caller's list in
     * place.
     */
    public List<MusicBean> mList;
    private Context mContext;

    /**
     * Position of the row drawn as playing; -1 matches no position, so at first every row shows
     * the play button.
     */
    private int currPlayIndex = -1;

    /**
     * A full refresh is needed so the old playing row goes back to the play button and the new one
     * shows the playing view.
     */
    public void setCurrPlayIndex (int index) {
        currPlayIndex = index;
        notifyDataSetChanged();
    }

    public HomeItemAdapter(List<MusicBean> list, Context context) {
        mList = list;
        mContext = context;
    }

    /**
     * Example: size 0 gives 1 row (the placeholder), size 5 gives 5 rows.
     */
    @Override
    public int getItemCount() {
        // 如果列表为空，返回 1，用于显示空消息提示框
        if (mList.size() == 0) {
            return 1;
        }
        return mList.size();
    }

    /**
     * The type depends on list size, not position, so either the single row is the empty type or
     * every row is an item.
     */
    @Override
    public int getItemViewType(int position) {
        // 如果列表为空，则返回 VIEW_TYPE_EMPTY
        if (mList.size() == 0) {
            return VIEW_TYPE_EMPTY;
        }
        // 否则，返回默认的 VIEW_TYPE_ITEM
        return VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 当列表项显示在屏幕上时，创建对应的 ViewHolder 实例
        // 根据 viewType 加载不同的布局文件，如果 viewType 是 VIEW_TYPE_EMPTY，加载空消息提示框布局文件
        if (viewType == VIEW_TYPE_EMPTY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.null_view, parent, false);

            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // placeholder view, which needs no bound fields.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_play_list, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Returns for the placeholder row: with size 0, position 0 gets no data.
        if (null == mList || mList.size() < 1 || mList.size() < position) {
            return;
        }
        // 不是空布局，则设置数据
        if (mList != null && mList.size() > position) {
           // The instanceof check skips any holder that is not this adapter's item holder, such as
           // the anonymous placeholder holder.
           if (holder instanceof ViewHolder) {
               ViewHolder viewHolder = (ViewHolder) holder;
               MusicBean musicBean = mList.get(position);

               // One icon is used while loading, on load failure and when the image source is
               // null; ALL keeps both the fetched data and the decoded result in the disk cache,
               // and dontAnimate drops the fade-in.
               RequestOptions options = new RequestOptions()
                       .placeholder(R.mipmap.icon_pre_home_item)
                       .error(R.mipmap.icon_pre_home_item)
                       .fallback(R.mipmap.icon_pre_home_item)
                       .encodeQuality(90)
                       .placeholder(R.mipmap.icon_pre_home_item)
                       .dontAnimate()
                       .diskCacheStrategy(DiskCacheStrategy.ALL);
               Glide.with(mContext).load(musicBean.getImage_w()).apply(options).into(viewHolder.bg);
               // Both branches set visibility because holders are recycled; without the else a row
               // could keep a tag from an earlier item. GONE also frees the tag's space.
               if (musicBean.isShowTag() && !TextUtils.isEmpty(musicBean.getMusicName())) {
                   viewHolder.tag1.setText(musicBean.getMusicName());
                   viewHolder.ll_tag_1.setVisibility(View.VISIBLE);
               } else {
                   viewHolder.ll_tag_1.setVisibility(View.GONE);
               }

               if (musicBean.isVip()) {
                   viewHolder.mImageVip.setVisibility(View.VISIBLE);
               } else {
                   viewHolder.mImageVip.setVisibility(View.GONE);
               }

               // Listeners are set again on every bind, so each lambda holds the position of the
               // current bind, not the position the holder was first bound with.
               viewHolder.itemView.setOnClickListener(e -> {
                   if (mOnItemClickListener != null) {
                       mOnItemClickListener.OnItemClick(e, position);
                   }
               });
               // The play button reports isPlay true; the playing view below reports false, so the
               // caller knows whether to start or pause.
               viewHolder.rl_play.setOnClickListener(e -> {
                   if (mOnPlayPauseClickListener != null) {
                       mOnPlayPauseClickListener.OnPlayPauseClick(e, position, true);
                   }
               });
               viewHolder.rl_playing.setOnClickListener(e -> {
                   if (mOnPlayPauseClickListener != null) {
                       mOnPlayPauseClickListener.OnPlayPauseClick(e, position, false);
                   }
               });
               // Example: with currPlayIndex 2, row 2 shows rl_playing and every other row shows
               // rl_play.
               if (position == currPlayIndex) {
                   viewHolder.rl_play.setVisibility(View.GONE);
                   viewHolder.rl_playing.setVisibility(View.VISIBLE);
               } else {
                   viewHolder.rl_play.setVisibility(View.VISIBLE);
                   viewHolder.rl_playing.setVisibility(View.GONE);
               }
           }
        }
    }

    /**
     * Looks up the child views once when the holder is created, so binding does not search the
     * tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView bg;
        private TextView tag1;
        private ImageView mImageVip;

        private TextView tag2;

        private LinearLayout ll_tag_1;
        private LinearLayout ll_tag_2;

        private RelativeLayout rl_playing;
        private RelativeLayout rl_play;

        public ViewHolder(View itemView) {
            super(itemView);
            bg = itemView.findViewById(R.id.iv_bg);
            tag1 = itemView.findViewById(R.id.tv_text_1);
            mImageVip = itemView.findViewById(R.id.iv_vip);
            tag2 = itemView.findViewById(R.id.tv_text_2);
            ll_tag_1 = itemView.findViewById(R.id.ll_tag_1);
            ll_tag_2 = itemView.findViewById(R.id.ll_tag_2);
            rl_playing = itemView.findViewById(R.id.rl_playing);
            rl_play = itemView.findViewById(R.id.rl_play);
        }
    }

    /**
     * Replaces the whole contents instead of appending; passing an empty list brings back the
     * single placeholder row.
     */
    public void add(List<MusicBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Null until set; play and pause taps are then ignored.
     */
    private HomeItemAdapter.OnPlayPauseClickListener mOnPlayPauseClickListener;//声明对象
    public void setOnPlayPauseClickListener(HomeItemAdapter.OnPlayPauseClickListener mOnPlayPauseClickListener) {
        this.mOnPlayPauseClickListener = mOnPlayPauseClickListener;//赋值
    }

    public interface OnPlayPauseClickListener {
        void OnPlayPauseClick(View v, int position, boolean isPlay);//自定义参数
    }

    /**
     * Null until set; row taps are then ignored.
     */
    private HomeItemAdapter.OnItemClickListener mOnItemClickListener;//声明对象
    public void setOnItemClickListener(HomeItemAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;//赋值
    }

    public interface OnItemClickListener {
        void OnItemClick(View v, int position);//自定义参数
    }
}
