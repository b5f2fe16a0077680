/*
 * Shows the same music rows as HomeItemAdapter, but on BaseQuickAdapter, which inflates
 * item_play_list for each row and calls convert with a holder and a bean. convert takes the
 * holder's adapter position, reads the bean at that position from mList, and binds the cover, tag,
 * VIP badge and the play or playing view chosen by currPlayIndex. getItemCount returns
 * mList.size(), so an empty list shows no rows and there is no placeholder row. Taps go to the
 * same two kinds of optional listener, keyed by position.
 */
package com.obnenia.autofm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.MusicBean;

import java.util.List;

public class HomeItemNewAdapter extends BaseQuickAdapter<MusicBean, BaseViewHolder> {

    public List<MusicBean> mList;
    private Context mContext;

    /**
     * -1 matches no position, so no row starts in the playing state.
     */
    private int currPlayIndex = -1;

    public void setCurrPlayIndex (int index) {
        currPlayIndex = index;
        notifyDataSetChanged();
    }

    /**
     * The list goes to the base class for layout handling and is also kept in mList, which
     * convert, getItemCount and add all use.
     */
    public HomeItemNewAdapter(List<MusicBean> list, Context context) {
        super(R.layout.item_play_list, list);
        mList = list;
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MusicBean musicBean) {
        // This one position is used to fetch the bean and is held by the click lambdas below.
        int position = helper.getAdapterPosition();
        if (null == mList || mList.size() < 1 || mList.size() < position) {
            return;
        }


        LinearLayout ll_tag_1 = helper.getView(R.id.ll_tag_1);
        LinearLayout ll_tag_2 = helper.getView(R.id.ll_tag_2);
        TextView tv_text_1 = helper.getView(R.id.tv_text_1);
        TextView tv_text_2 = helper.getView(R.id.tv_text_2);
        ImageView iv_vip = helper.getView(R.id.iv_vip);
        ImageView iv_bg = helper.getView(R.id.iv_bg);
        RelativeLayout rl_play = helper.getView(R.id.rl_play);
        RelativeLayout rl_playing = helper.getView(R.id.rl_playing);

        // Binds only when the image view exists and the position indexes a non-null entry in
        // mList.
        if (iv_bg != null && mList != null && mList.size() > position && mList.get(position) != null) {
            MusicBean item = mList.get(position);
            // Same request options as HomeItemAdapter: one icon for loading, error and null
            // source, no fade-in, and both data and result cached on disk.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_pre_home_item)
                    .error(R.mipmap.icon_pre_home_item)
                    .fallback(R.mipmap.icon_pre_home_item)
                    .encodeQuality(90)
                    .placeholder(R.mipmap.icon_pre_home_item)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(mContext).load(item.getImage_w()).apply(options).into(iv_bg);
            // The tag shows only when the bean asks for it and has a non-empty name; the else
            // branch resets recycled rows.
            if (item.isShowTag() && !TextUtils.isEmpty(item.getMusicName())) {
                tv_text_1.setText(item.getMusicName());
                ll_tag_1.setVisibility(View.VISIBLE);
            } else {
                ll_tag_1.setVisibility(View.GONE);
            }

            if (item.isVip()) {
                iv_vip.setVisibility(View.VISIBLE);
            } else {
                iv_vip.setVisibility(View.GONE);
            }
            // Item taps are attached to the cover image, not the whole row as in HomeItemAdapter.
            iv_bg.setOnClickListener(e -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnItemClick(e, position);
                }
            });
            // isPlay true from the play button, false from the playing view.
            rl_play.setOnClickListener(e -> {
                if (mOnPlayPauseClickListener != null) {
                    mOnPlayPauseClickListener.OnPlayPauseClick(e, position, true);
                }
            });
            rl_playing.setOnClickListener(e -> {
                if (mOnPlayPauseClickListener != null) {
                    mOnPlayPauseClickListener.OnPlayPauseClick(e, position, false);
                }
            });
            // Example: with currPlayIndex 0, only the first row shows rl_playing.
            if (position == currPlayIndex) {
                rl_play.setVisibility(View.GONE);
                rl_playing.setVisibility(View.VISIBLE);
            } else {
                rl_play.setVisibility(View.VISIBLE);
                rl_playing.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Counts mList directly, so size 0 gives 0 rows.
     */
    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Replaces the contents rather than appending, then redraws every row.
     */
    public void add(List<MusicBean> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    private HomeItemNewAdapter.OnPlayPauseClickListener mOnPlayPauseClickListener;//声明对象
    public void setOnPlayPauseClickListener(HomeItemNewAdapter.OnPlayPauseClickListener mOnPlayPauseClickListener) {
        this.mOnPlayPauseClickListener = mOnPlayPauseClickListener;//赋值
    }

    public interface OnPlayPauseClickListener {
        void OnPlayPauseClick(View v, int position, boolean isPlay);//自定义参数
    }

    private HomeItemNewAdapter.OnItemClickListener mOnItemClickListener;//声明对象
    public void setOnItemClickListener(HomeItemNewAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;//赋值
    }

    public interface OnItemClickListener {
        void OnItemClick(View v, int position);//自定义参数
    }
}
