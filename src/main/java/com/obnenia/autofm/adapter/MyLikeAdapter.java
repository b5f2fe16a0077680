/*
 * Shows the liked-songs list in a RecyclerView, one row per MusicBean with album art, song name
 * and FM name, and draws the row at currPlayIndex in orange. Row taps, unlike taps and like
 * changes from the detail dialog go out through three listener interfaces that the host registers
 * with setListener, setDelListener and setLikeChangeListener; each is skipped while unset. The
 * adapter holds the caller's list and changes it only in updateItem, so other changes need a
 * notify call from the host.
 */
package com.obnenia.autofm.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.BaseActivity;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.view.dialog.MusicDetailDialog;

import java.util.List;

/**
 * 我喜欢的音乐
 */
public class MyLikeAdapter extends RecyclerView.Adapter<MyLikeAdapter.MyViewHolder> {

    private Context mContext;
    private int mPlayingPosition;
    private List<MusicBean> list;
    private ISetItemOnClickListener listener;
    /**
     * Index of the row drawn in orange; the start value -1 matches no adapter position, so no row
     * is highlighted until setCurrPlayIndex is called.
     */
    private int currPlayIndex = -1;
    private IDelListener iDelListener;
    /**
     * Holds the detail dialog opened most recently; each info tap replaces it with a new one.
     */
    MusicDetailDialog musicDetailDialog;
    private ILikeChangeListener iLikeChangeListener;

    public MyLikeAdapter(Context mContext, List<MusicBean> list) {
        this.mContext = mContext;
        // Keeps the caller's list itself rather than a copy, so updateItem writes through to the
        // host's data.
        this.list = list;
        Log.i("ning", "MusicSongListItemAdapter: " + mPlayingPosition);
    }

    /**
     * Redraws every row because both the old and the new highlighted rows need rebinding.
     */
    public void setCurrPlayIndex(int currPlayIndex) {
        this.currPlayIndex = currPlayIndex;
        notifyDataSetChanged();
    }

    /**
     * Reads the service's play position once; later changes in the service are not picked up
     * unless this is called again.
     */
    public void setIServiceDataTrans(IServiceDataTrans iServiceDataTrans) {
        mPlayingPosition = iServiceDataTrans.getPlayPosition();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list_my_like, parent, false));
    }

    /**
     * Replaces the bean at position and rebinds only that row; a null list or a position at or
     * past the end is ignored. The like-change listener is told before the row redraws.
     */
    public void updateItem(int position, MusicBean musicBean) {
        if (list != null && position < list.size()) {
            list.set(position, musicBean);
            if (iLikeChangeListener != null)
                iLikeChangeListener.onLikeChange(position);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if (position > list.size()) {
            return;
        }
        final MusicBean musicBean = list.get(position);
        if (musicBean == null) {
            return;
        }
        // Album art falls back to the small music icon while loading, on error and for a null URL;
        // ALL disk caching keeps both the source and the resized image.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_music_small)
                .error(R.mipmap.icon_pre_music_small)
                .fallback(R.mipmap.icon_pre_music_small)
                .encodeQuality(90)
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(musicBean.getMusicAlbumPicUrl())
                .apply(options).into(holder.iv_curr_play_img);
        holder.tvItemName.setText(musicBean.getMusicName());
        // With currPlayIndex 3, only the row at position 3 turns orange; every other row is set
        // back to white because recycled holders keep the color of the row they showed before.
        if (position == currPlayIndex) {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        holder.tv_curr_times.setText("by." + musicBean.getFMName());
        setOnClickListener(holder, position);
        holder.iv_curr_info.setOnClickListener(view -> {
            // The tap casts mContext to Activity and to BaseActivity, so the adapter must be built
            // with a BaseActivity context or the tap throws ClassCastException. The dialog's love
            // callback feeds updateItem, which swaps in the changed bean.
            musicDetailDialog = new MusicDetailDialog((Activity) mContext, musicBean, position);
            musicDetailDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), null);
            musicDetailDialog.setLoveListener((changedPosition, changedBean, isLove) -> {
                updateItem(changedPosition, changedBean);
            });
        });
    }

    /**
     * Both handlers capture the position from bind time, so a row reports its current index only
     * after it has been rebound.
     */
    private void setOnClickListener(MyViewHolder holder, int position) {
        holder.ll_song_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row taps do nothing while no listener is set; otherwise the position is
                // recorded, handed to the host and every row redrawn.
                if (null != listener) {
                    mPlayingPosition = position;
                    listener.setPlayMusicPosition(position);
                    notifyDataSetChanged();
                }
            }
        });
        holder.rl_item_unlike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unliking only reports the position; taking the item out of the list and
                // notifying is left to the IDelListener.
                if (null != iDelListener) {
                    iDelListener.setDelPosition(position);
                }
            }
        });
    }

    public void setDelListener(IDelListener iDelListener) {
        this.iDelListener = iDelListener;
    }

    public void setLikeChangeListener(ILikeChangeListener iLikeChangeListener) {
        this.iLikeChangeListener = iLikeChangeListener;
    }

    public void setListener(ISetItemOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView tvItemName;
        ImageView iv_curr_play_img;
        TextView tv_curr_times;
        ImageView iv_curr_info;
        LinearLayout ll_song_list_item;
        RelativeLayout rl_item_unlike;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            tvItemName = rootView.findViewById(R.id.tv_curr_name);
            iv_curr_play_img = rootView.findViewById(R.id.iv_curr_play_img);
            tv_curr_times = rootView.findViewById(R.id.tv_curr_times);
            iv_curr_info = rootView.findViewById(R.id.iv_curr_info);
            ll_song_list_item = rootView.findViewById(R.id.ll_song_list_item);
            rl_item_unlike = rootView.findViewById(R.id.rl_item_unlike);
        }
    }

    public interface ISetItemOnClickListener {
        void setPlayMusicPosition(int position);
    }

    public interface IDelListener {
        void setDelPosition(int position);
    }

    public interface ILikeChangeListener {
        void onLikeChange(int position);
    }

}
