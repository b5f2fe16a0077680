/*
 * Shows listening history in a RecyclerView, one row per PlayLogDao with cover image, title,
 * subtitle and a remaining-progress label, and draws the now-playing row in orange. The host
 * reports what is playing through setCurrPlayMusic, which searches the list for a matching id, or
 * through setCurrPlayIndex directly; either redraws all rows. Row taps pass the position to the
 * registered ISetItemOnClickListener.
 */
package com.obnenia.autofm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.db.PlayLogDao;

import java.util.List;

/**
 * 收听历史
 */
public class MyListenHistoryAdapter extends RecyclerView.Adapter<MyListenHistoryAdapter.MyViewHolder> {

    private Context mContext;
    private int mPlayingPosition;
    private List<PlayLogDao> list;
    private ISetItemOnClickListener listener;
    private int currPlayIndex = -1;

    public MyListenHistoryAdapter(Context mContext, List<PlayLogDao> list) {
        this.mContext = mContext;
        this.list = list;
        Log.i("ning", "MusicSongListItemAdapter: " + mPlayingPosition);
    }

    /**
     * Scans for the first entry whose mid equals the bean's pId and highlights it; with no match
     * the index becomes -1 and no row is orange. A null or empty list leaves the previous
     * highlight as it was.
     */
    public void setCurrPlayMusic(MusicBean musicBean) {
        if (list != null && list.size() > 0) {
            int position = -1;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getMid() == musicBean.getpId()) {
                    position = i;
                    break;
                }
            }
            setCurrPlayIndex(position);
        }
    }

    public void setCurrPlayIndex(int currPlayIndex) {
        this.currPlayIndex = currPlayIndex;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list_my_listen_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        final PlayLogDao playLogDao = list.get(position);
        if (playLogDao == null) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_music_small)
                .error(R.mipmap.icon_pre_music_small)
                .fallback(R.mipmap.icon_pre_music_small)
                .encodeQuality(90)
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(playLogDao.getImg())
                .apply(options).into(holder.iv_curr_play_img);
        holder.tvItemName.setText(playLogDao.getTitle());
        // Both colors are set on each bind because recycled holders keep the color of the row they
        // showed before.
        if (position == currPlayIndex) {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        holder.tv_curr_times.setText(playLogDao.getSubTitle());
        holder.tv_curr_progress.setText(getProgressText(playLogDao));
        setOnClickListener(holder, position);

    }

    /**
     * Entries with no progress, no total, or progress at or past the total all get the same
     * finished label. Otherwise integer division gives the played percent: progress 30 of total
     * 120 gives 30*100/120 = 25, so the label shows 75% remaining; progress 1 of 3 gives 33 played
     * and 67 remaining.
     */
    private String getProgressText(PlayLogDao playLogDao) {
        String progressText = "";
        if (playLogDao.getProgress() <= 0 || playLogDao.getProgressTotal() <= 0) {
            progressText = "已播完";
        } else if (playLogDao.getProgress() >= playLogDao.getProgressTotal()) {
            progressText = "已播完";
        } else {
            // Multiplying before dividing keeps small fractions from truncating to zero; the
            // difference is already a whole number, so Math.round changes no value.
            progressText = "剩余" + Math.round(100L - playLogDao.getProgress() * 100L / playLogDao.getProgressTotal()) + "%";
        }
        Log.d("getProgressText", playLogDao.getProgress() + "-" + playLogDao.getProgressTotal());
        return progressText;
    }

    private void setOnClickListener(MyViewHolder holder, int position) {
        holder.ll_song_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    // Only the bind-time position is passed on; the adapter moves no highlight
                    // itself, so the host has to call setCurrPlayMusic or setCurrPlayIndex.
                    listener.setPlayMusicPosition(position);
                }
            }
        });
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
        LinearLayout ll_song_list_item;
        TextView tv_curr_progress;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            tvItemName = rootView.findViewById(R.id.tv_curr_name);
            iv_curr_play_img = rootView.findViewById(R.id.iv_curr_play_img);

            tv_curr_times = rootView.findViewById(R.id.tv_curr_times);
            ll_song_list_item = rootView.findViewById(R.id.ll_song_list_item);
            tv_curr_progress = rootView.findViewById(R.id.tv_curr_progress);

        }
    }

    public interface ISetItemOnClickListener {
        void setPlayMusicPosition(int position);
    }


}
