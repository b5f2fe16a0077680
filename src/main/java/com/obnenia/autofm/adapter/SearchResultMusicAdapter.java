/*
 * Binds a list of MusicBean search results to list rows that show name, description, duration,
 * play count, comment count, creation day and album art, and it marks keyword matches when a
 * keyword is set. At most one row shows as playing: it is the row whose pId equals playingID. The
 * play and pause buttons change that id and pass the event to an optional item listener. A tap on
 * the row root goes to an optional root listener and then sends that single track to the
 * activity's playback service and opens a MusicPlayWindow. Each change to playingID or keyword
 * calls notifyDataSetInvalidated, so the visible rows are rebuilt.
 */
package com.obnenia.autofm.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.SearchActivity;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.DateUtil;
import com.obnenia.autofm.view.MusicPlayWindow;

import java.util.ArrayList;
import java.util.List;

public class SearchResultMusicAdapter extends BaseAdapter {

    /**
     * The caller's list is held by reference, not copied. getCount, getItem and getView read it
     * directly, so the caller's changes show on the next redraw.
     */
    private List<MusicBean> dataList;
    private SearchActivity mActivity;
    private String keyword;
    private ISetItemOnClickListener listener;
    private ISetRootOnClickListener listenerRoot;
    MusicPlayWindow musicPlayWindow;
    /**
     * A value of 0 means nothing is playing. getView checks for a nonzero value before it
     * compares, so a bean whose pId is 0 never shows as playing.
     */
    private long playingID = 0;

    /**
     * Called by both button handlers and by show_play_window. notifyDataSetInvalidated makes the
     * list rebuild its rows, so the play and pause icons swap.
     */
    public void setPlayingID(long playingID) {
        this.playingID = playingID;
        Log.e("###playingID", "#" + playingID);
        notifyDataSetInvalidated();
    }

    public SearchResultMusicAdapter(SearchActivity mActivity, List<MusicBean> dataList) {
        this.dataList = dataList;
        this.mActivity = mActivity;
    }

    /**
     * Setting both values together means one redraw covers the new highlighting and the playing
     * mark. A null keyword turns highlighting off in getView.
     */
    public void setKeyword(String keyword, long playingID) {
        this.keyword = keyword;
        this.playingID = playingID;
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row keeps its old views. Everything below, including button visibility and
        // click handlers, is set again on each bind, so no state from the previous item remains.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            view = inflater.inflate(R.layout.item_search_list_music, viewGroup, false);
        }
        MusicBean musicBean = dataList.get(i);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvDesc = view.findViewById(R.id.tv_desc);
        TextView tvMusicTime = view.findViewById(R.id.tv_music_time);
        TextView tvPlayNum = view.findViewById(R.id.tv_play_num);
        TextView tvCreateDate = view.findViewById(R.id.tv_create_date);
        ImageView ivImg = view.findViewById(R.id.iv_img);
        TextView tvMsgNum = view.findViewById(R.id.tv_msg_num);
        ImageView ivBtnPlay = view.findViewById(R.id.iv_btn_play);
        ImageView ivBtnPause = view.findViewById(R.id.iv_btn_pause);
        // For example, with playingID 42, a bean with pId 42 shows the pause button and a bean
        // with pId 7 shows the play button.
        if (playingID != 0 && playingID == musicBean.getpId()) {
            ivBtnPlay.setVisibility(View.GONE);
            ivBtnPause.setVisibility(View.VISIBLE);
        } else {
            ivBtnPlay.setVisibility(View.VISIBLE);
            ivBtnPause.setVisibility(View.GONE);
        }
        LinearLayout llItemRoot = view.findViewById(R.id.ll_item_root);
        // Each lambda captures this position's bean and is reassigned on every bind, so a recycled
        // row acts on its current item.
        llItemRoot.setOnClickListener(v -> setOnRootClickListener(musicBean));
        ivBtnPlay.setOnClickListener(v -> setOnClickListener(musicBean, true));
        ivBtnPause.setOnClickListener(v -> setOnClickListener(musicBean, false));
        tvName.setText(musicBean.getMusicName());
        tvMusicTime.setText(DateUtil.getMinuteString(musicBean.getMusicTime()));
        tvPlayNum.setText(musicBean.getMusicPlayTimes() + "");
        tvMsgNum.setText(BaseTool.getCommentsNum(musicBean.getComments_num()));
        // The stored time is taken as seconds and multiplied by 1000 to get milliseconds. For
        // example, 60 becomes 60000 before it is formatted as month-day.
        tvCreateDate.setText(DateUtil.getDateToString(Long.valueOf(musicBean.getCreateTime()) * 1000, "MM-dd"));
        // The same icon is shown while loading, on a load error and when the URL is null.
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_fm)
                .error(R.mipmap.icon_pre_fm)
                .fallback(R.mipmap.icon_pre_fm)
                .encodeQuality(90)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // No Glide request is made for a destroyed activity. The image view then keeps whatever it
        // showed before.
        if (mActivity != null && !mActivity.isDestroyed()) {
            Glide.with(mActivity).load(musicBean.getMusicAlbumPicUrl()).apply(options).into(ivImg);
        }
        // Without a keyword the plain texts are used. With one, both the name and the description
        // go through matcherSearchTitle.
        if (keyword == null) {
            tvName.setText(musicBean.getMusicName());
            tvDesc.setText(musicBean.getDec());
        } else {
            tvName.setText(BaseTool.matcherSearchTitle(musicBean.getMusicName(), keyword));
            tvDesc.setText(BaseTool.matcherSearchTitle(musicBean.getDec(), keyword));
        }
        return view;
    }

    public void setListenerRoot(ISetRootOnClickListener listener) {
        listenerRoot = listener;
    }

    public interface ISetRootOnClickListener {
        void setRootClickListener(MusicBean musicBean);
    }

    public void setClickListener(ISetItemOnClickListener listener) {
        this.listener = listener;
    }

    public interface ISetItemOnClickListener {
        void setItemClickListener(MusicBean musicBean, boolean isPlay);
    }

    /**
     * Play marks this bean as playing and pause resets the id to 0. The redraw happens before the
     * listener is called.
     */
    private void setOnClickListener(MusicBean musicBean, boolean isPlay) {
        if (isPlay) {
            setPlayingID(musicBean.getpId());
        } else {
            setPlayingID(0);
        }
        if (listener != null) {
            listener.setItemClickListener(musicBean, isPlay);
        }
    }

    /**
     * The root listener runs first. Playback then starts whether or not a listener is set.
     */
    private void setOnRootClickListener(MusicBean musicBean) {
        if (listenerRoot != null) {
            listenerRoot.setRootClickListener(musicBean);
        }
        show_play_window(musicBean);
    }

    /**
     * Nothing happens when the activity or its service interface is null. Otherwise the service
     * play list is replaced with this one track, the id and list name are set, index 0 starts, the
     * row is marked as playing and the window is shown. The window is created once and reused.
     */
    private void show_play_window(MusicBean musicBean) {
        if (mActivity != null && mActivity.getmServiceDataTrans() != null) {
            IServiceDataTrans dataTrans = mActivity.getmServiceDataTrans();
            ArrayList<MusicBean> mDataList = new ArrayList<>();
            mDataList.add(musicBean);
            dataTrans.initServicePlayList(mDataList);
            dataTrans.setPlayingFMId("-3");
            dataTrans.setListName("收听历史");
            dataTrans.playList(0);
            setPlayingID(musicBean.getpId());
            if (musicPlayWindow == null) {
                musicPlayWindow = new MusicPlayWindow();
            }
            musicPlayWindow.show(mActivity.getSupportFragmentManager(), null);
        }
    }


}
