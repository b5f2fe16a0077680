/*
 * Displays a list of MusicBean songs, each row showing album art, name and play count. The row at
 * currPlayIndex is named in orange and every other row in white. Tapping a row passes its position
 * to the ISetItemOnClickListener and redraws the list. Tapping the info icon opens a
 * MusicDetailDialog, whose love-status callback writes the changed bean back through updateItem.
 * The Context given must be a BaseActivity, because the info click casts it to one.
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
import android.widget.TextView;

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

public class AlbumContentAdapter extends RecyclerView.Adapter<AlbumContentAdapter.MyViewHolder> {
    private List<MusicBean> list;
    private Context mContext;
    IServiceDataTrans mServiceDataTrans;
    private int mPlayingPosition;
    MusicDetailDialog musicDetailDialog;
    /**
     * -1 matches no position, so no row is highlighted until setCurrPlayIndex is called.
     */
    private int currPlayIndex = -1;

    /**
     * Rebinds every row, since both the old and the new highlighted row must change colour.
     */
    public void setCurrPlayIndex(int currPlayIndex) {
        this.currPlayIndex = currPlayIndex;
        notifyDataSetChanged();
    }

    /**
     * trans must not be null; the current play position is read from it at once.
     */
    public void setIServiceDataTrans(IServiceDataTrans trans) {
        this.mServiceDataTrans = trans;
        this.mPlayingPosition = mServiceDataTrans.getPlayPosition();
        notifyDataSetChanged();
    }

    public AlbumContentAdapter(Context mContext, List<MusicBean> list) {
        this.mContext = mContext;
        this.list = list;
        Log.i("ning", "MusicSongListItemAdapter: " + mPlayingPosition);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list_has_img, null, false));
    }

    /**
     * Ignored when the list is null or position is past its end; a negative position is not
     * filtered out and reaches List.set.
     */
    public void updateItem(int position, MusicBean bean) {
        if (this.list != null && position < list.size()) {
            this.list.set(position, bean);
            notifyItemChanged(position);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // A null entry returns early, leaving the recycled row's views as they were last bound.
        final MusicBean musicBean = list.get(position);
        if (musicBean == null) {
            return;
        }
        // The same small icon is shown while loading, on a load error and when the URL is null.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_music_small)
                .error(R.mipmap.icon_pre_music_small)
                .fallback(R.mipmap.icon_pre_music_small)
                .encodeQuality(90).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(mContext).load(musicBean.getMusicAlbumPicUrl()).apply(options).into(holder.iv_curr_play_img);

        holder.tvItemName.setText(musicBean.getMusicName());

        if (position == currPlayIndex) {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        holder.tv_curr_times.setText(musicBean.getMusicPlayTimes() + "次播放");
        setOnClickListener(holder, position);
        holder.iv_curr_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap replaces the dialog in the field with a new one; mContext must be an
                // Activity and a BaseActivity, or these casts throw ClassCastException.
                musicDetailDialog = new MusicDetailDialog((Activity) mContext, musicBean, position);
                musicDetailDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), null);
                musicDetailDialog.setLoveListener(new MusicDetailDialog.IOnLoveStatusChange() {
                    @Override
                    public void LoveStatusChange(int position, MusicBean musicBean, boolean onlyUpdate) {
                        // Refreshes only the row the dialog reports, not the whole list.
                        updateItem(position, musicBean);
                    }
                });
            }

        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView tvItemName;
        ImageView iv_curr_play_img, iv_curr_info;
        LinearLayout ll_song_list_item;
        TextView tv_curr_times;

        public MyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            tvItemName = itemView.findViewById(R.id.tv_curr_name);
            iv_curr_play_img = itemView.findViewById(R.id.iv_curr_play_img);
            tv_curr_times = itemView.findViewById(R.id.tv_curr_times);
            iv_curr_info = itemView.findViewById(R.id.iv_curr_info);
            ll_song_list_item = itemView.findViewById(R.id.ll_song_list_item);
        }
    }

    /**
     * position is captured at bind time; without a listener set, a tap does nothing at all.
     */
    private void setOnClickListener(final MyViewHolder viewHolder, int position) {
        viewHolder.ll_song_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    mPlayingPosition = position;
                    listener.setPlayMusicPosition(position);
                    notifyDataSetChanged();
                }
            }
        });
    }

    private ISetItemOnClickListener listener;

    public void setListener(AlbumContentAdapter.ISetItemOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Receives the adapter position of a tapped row.
     */
    public interface ISetItemOnClickListener {
        public void setPlayMusicPosition(int position);
    }
}
