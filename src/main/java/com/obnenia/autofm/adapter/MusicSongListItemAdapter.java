/*
 * A RecyclerView adapter for the play list. Each row shows the programme name, its play count with
 * "次播放" appended, and an info icon. currPlayIndex picks the highlighted row. It is refreshed from
 * the bound service in setList, or set directly through setCurrPlayIndex, and either change
 * rebinds every row through notifyDataSetChanged. A row tap reports its position to the
 * ISetItemOnClickListener. An info tap opens a MusicDetailDialog for that row.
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

import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.BaseActivity;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.view.dialog.MusicDetailDialog;

import java.util.ArrayList;

/**
 * The player's play list; the row at currPlayIndex is tinted orange, all others white, and taps
 * go to the listener.
 */
public class MusicSongListItemAdapter extends RecyclerView.Adapter<MusicSongListItemAdapter.MyViewHolder> {

    /**
     * Holds the most recently opened detail dialog; each info tap replaces it with a new one.
     */
    MusicDetailDialog musicDetailDialog;

    private ArrayList<MusicBean> list = new ArrayList<>();

    private Context mContext;

    private ISetItemOnClickListener listener;

    /**
     * May be null when the service is not bound yet.
     */
    private IServiceDataTrans mServiceDataTrans;
    /**
     * -1 matches no position, so no row is orange until an index arrives from the service or
     * setCurrPlayIndex.
     */
    private int currPlayIndex = -1;

    public MusicSongListItemAdapter(Context mContext, IServiceDataTrans mServiceDataTrans) {
        this.mContext = mContext;
        this.mServiceDataTrans = mServiceDataTrans;
    }

    /**
     * The playing row is taken from the service when there is one.
     */
    public void setList(ArrayList<MusicBean> list) {
        // The caller's list is kept by reference, and null is accepted because getItemCount treats
        // it as empty.
        this.list = list;
        if (mServiceDataTrans != null) {
            // Without a service, the previous currPlayIndex is kept.
            currPlayIndex = mServiceDataTrans.getPlayPosition();
        }
        notifyDataSetChanged();
    }

    public void setCurrPlayIndex(int currPlayIndex) {
        this.currPlayIndex = currPlayIndex;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_list, parent, false);
        return new MyViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final MusicBean musicBean = list.get(position);
        // A null entry returns before any view is touched, so a recycled holder keeps the text and
        // listeners of its earlier row.
        if (null == musicBean) return;

        holder.tvItemName.setText(musicBean.getMusicName());
        // Both branches set a colour because holders are recycled; without the white branch, a
        // reused row that was once the playing one would stay orange.
        if (position == currPlayIndex) {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.orange));
        } else {
            holder.tvItemName.setTextColor(mContext.getResources().getColor(R.color.white));
        }
        // A play count of 12 shows as "12次播放".
        holder.tv_curr_times.setText(musicBean.getMusicPlayTimes() + "次播放");

        holder.ll_song_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured when the row was bound.
                    listener.setPlayMusicPosition(position);
                }
            }
        });

        holder.iv_curr_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is the player's activity, a BaseActivity.
                musicDetailDialog = new MusicDetailDialog((Activity) mContext, musicBean, position);
                musicDetailDialog.show(((BaseActivity) mContext).getSupportFragmentManager(), null);
            }
        });
    }

    public void setListener(ISetItemOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding only sets values.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemName, tv_curr_times;
        ImageView iv_curr_info;
        LinearLayout ll_song_list_item;

        public MyViewHolder(View view) {
            super(view);
            tvItemName = view.findViewById(R.id.tv_curr_name);
            tv_curr_times = view.findViewById(R.id.tv_curr_times);
            iv_curr_info = view.findViewById(R.id.iv_curr_info);
            ll_song_list_item = view.findViewById(R.id.ll_song_list_item);
        }
    }

    public interface ISetItemOnClickListener {
        void setPlayMusicPosition(int position);
    }
}
