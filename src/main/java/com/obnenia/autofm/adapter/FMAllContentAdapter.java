/*
 * Shows a song list with cover, name and play count, and highlights in orange the row whose index
 * equals currPlayIndex. Tapping a row reports its position to the ISetItemOnClickListener. The
 * info icon opens a MusicDetailDialog whose love-status callback writes the changed song back
 * through updateItem. The host drives the highlight with setCurrPlayIndex; taps alone do not move
 * it.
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

public class FMAllContentAdapter extends RecyclerView.Adapter<FMAllContentAdapter.MyViewHolder> {

    MusicDetailDialog musicDetailDialog;

    private List<MusicBean> list;

    private Context mContext;

    private ISetItemOnClickListener listener;

    /**
     * Set from the service and from row taps; the highlight reads currPlayIndex instead.
     */
    private int mPlayingPosition;

    private IServiceDataTrans mServiceDataTrans;
    /**
     * -1 means no row is highlighted, since no position equals it.
     */
    private int currPlayIndex = -1;


    public FMAllContentAdapter(Context mContext, List<MusicBean> list) {
        this.mContext = mContext;
        this.list = list;
        // Stable ids come from getItemId, which returns the position, so an id follows the slot
        // rather than the song.
        setHasStableIds(true);
        Log.i("dev", "MusicSongListItemAdapter: " + mPlayingPosition);
    }

    public void setCurrPlayIndex(int currPlayIndex) {
        this.currPlayIndex = currPlayIndex;
        // Redraws every row because both the old and the new highlighted row change.
        notifyDataSetChanged();
    }


    public void setIServiceDataTrans(IServiceDataTrans mServiceDataTrans) {
        this.mServiceDataTrans = mServiceDataTrans;
        // Reads the service's play position once, when the service is attached; the argument must
        // not be null.
        mPlayingPosition = mServiceDataTrans.getPlayPosition();
        notifyDataSetChanged();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list_has_img, null, false));
    }

    public void updateItem(int position,MusicBean musicBean) {
        // Does nothing for a null list or an index past the end; with size 5, position 5 is
        // ignored.
        if (list==null||position>=list.size()) return;
        // Replaces the entry in the list shared with the owner, then redraws only that row.
        list.set(position,musicBean);
        notifyItemChanged(position);

    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MusicBean musicBean = list.get(position);
        // A null entry leaves the recycled views showing what they held before.
        if (null == musicBean) return;
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_music_small)
                .error(R.mipmap.icon_pre_music_small)
                .fallback(R.mipmap.icon_pre_music_small)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(mContext)
                .load(musicBean.getMusicAlbumPicUrl())
                .apply(options)
                .into(holder.iv_curr_play_img);

        holder.tvItemName.setText(musicBean.getMusicName());

        // Compares against currPlayIndex only, so with the default -1 every row is white.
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
                // Builds a new dialog on each tap; mContext must be an Activity that is also a
                // BaseActivity, for the fragment manager.
                musicDetailDialog = new MusicDetailDialog((Activity) mContext, musicBean, position);
                musicDetailDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), null);

                musicDetailDialog.setLoveListener(new MusicDetailDialog.IOnLoveStatusChange() {
                    @Override
                    public void LoveStatusChange(int position, MusicBean musicBean, boolean isLove) {
                        // Uses the position and bean the dialog hands back and replaces that row
                        // in place.
                        updateItem(position,musicBean);
                    }
                });

            }
        });

    }


    private void setOnClickListener(final MyViewHolder holder, final int position) {
        holder.ll_song_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing; with one, the position is recorded and
                // passed on, and all rows are redrawn.
                if (listener != null) {
                    mPlayingPosition = position;
                    listener.setPlayMusicPosition(position);
                    notifyDataSetChanged();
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemName, tv_curr_times;
        ImageView iv_curr_play_img,iv_curr_info;
        View rootView;
        LinearLayout ll_song_list_item;

        public MyViewHolder(View view) {
            super(view);
            rootView = view;
            tvItemName = view.findViewById(R.id.tv_curr_name);
            iv_curr_play_img = view.findViewById(R.id.iv_curr_play_img);
            tv_curr_times = view.findViewById(R.id.tv_curr_times);
            iv_curr_info = view.findViewById(R.id.iv_curr_info);
            ll_song_list_item = view.findViewById(R.id.ll_song_list_item);
        }
    }

    public interface ISetItemOnClickListener {
        void setPlayMusicPosition(int position);
    }


}
