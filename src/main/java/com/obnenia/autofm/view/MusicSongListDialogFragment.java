/*
 * Bottom sheet that shows the current play list, the playing track and the next track's name,
 * taking its data from the IServiceDataTrans held by MainApplication. onViewCreated finds the
 * views, attaches the list adapter and picks the playing track. onStart then stretches the window
 * and sheet to full screen and refills the adapter. After layout it keeps the sheet fully open by
 * setting its peek height to the display height. setPlayMusicPosition updates the highlight,
 * forwards the position to the listener set with setPopupWindowListener, and redraws the header
 * through initUiData.
 */
package com.obnenia.autofm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.MusicSongListItemAdapter;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IMusicSongPopToPlayPop;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.NavigationBarUtil;
import com.obnenia.autofm.view.dialog.MusicDetailDialog;

public class MusicSongListDialogFragment extends BottomSheetDialogFragment implements MusicSongListItemAdapter.ISetItemOnClickListener{

    RecyclerView mRvSongList;
    private MusicSongListItemAdapter adapter;
    BottomSheetBehavior mBottomSheetBehavior;
    private IMusicSongPopToPlayPop mIMusicPopListener;

    /**
     * The framework needs the empty constructor to recreate the fragment from saved state.
     */
    public MusicSongListDialogFragment(){}

    /**
     * Neither argument is stored; all data comes from mServiceDataTrans.
     */
    public MusicSongListDialogFragment(Context mContext, IServiceDataTrans mIServiceOnListener){
        Log.i("MusicSongList","####");
    }

    /**
     * Read once when the instance is created, and may be null then; onViewCreated repeats the
     * lookup before first use.
     */
    IServiceDataTrans mServiceDataTrans = MainApplication.getmServiceDataTrans();

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback =
            new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // Any drag is turned straight back to collapsed. Since onStart sets the peek
                    // height to the screen height, collapsed means fully shown, so a swipe cannot
                    // move the sheet away.
                    if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    }
                }
                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {}
            };

    MusicDetailDialog musicDetailDialog;
    private TextView mTvMusicListNmae;//播放列表名称
    private TextView tv_list_num;//列表数量
    private TextView tv_curr_name;//当前播放名称
    private TextView tv_curr_times;//当前播放次数
    private ImageView iv_curr_info;//详情
    private TextView tv_list_next_name;//下一首播放名称
    private ImageView iv_curr_play_img;//当前播放图
    private ImageView iv_list_window_close;//关闭弹窗
    /**
     * Track shown in the header; null means there was no valid play position, and initUiData then
     * changes nothing.
     */
    private MusicBean currPlayingBean;//当前播放音乐

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //调整主题样式
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.TransBottomSheetDialogStyle);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = null;
        if (dialog != null) {
            window = dialog.getWindow();
            // design_bottom_sheet is the material container frame around the content; a
            // MATCH_PARENT height lets it fill the window.
            View view = dialog.findViewById(R.id.design_bottom_sheet);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if(window!=null){
            WindowManager.LayoutParams windowParams = window.getAttributes();
            windowParams.gravity = Gravity.BOTTOM;
            windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(windowParams);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The bar is only tinted on devices that have one, and setNavigationBarColor needs API
            // 21.
            if(NavigationBarUtil.hasNavigationBar(getActivity())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setNavigationBarColor(getResources().getColor(R.color.main_base_bg));
                }
            }
        }

        // onStart runs after onViewCreated, so adapter exists here; the list is reloaded each time
        // the dialog becomes visible.
        if (mServiceDataTrans != null) {
            adapter.setList(mServiceDataTrans.getPlayList());
        }

        View view = getView();
        // Posted so it runs after the sheet is attached and laid out, when its parent carries the
        // CoordinatorLayout params whose behavior is read.
        view.post(new Runnable() {
            @Override
            public void run() {
                View parent = (View) view.getParent();
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
                mBottomSheetBehavior = (BottomSheetBehavior) params.getBehavior();
                mBottomSheetBehavior.setBottomSheetCallback(mBottomSheetBehaviorCallback);
                Activity activity=getActivity();
                // The fragment may be detached by the time this runs; the callback is already set,
                // but the peek height and background stay unchanged.
                if(activity==null)
                    return;
                int height = activity.getWindowManager().getDefaultDisplay().getHeight();
                // Peek height equals the display height, e.g. 1920 px on a 1920 px tall screen, so
                // the collapsed state shows the whole sheet.
                mBottomSheetBehavior.setPeekHeight(height);
                //设置背景为透明
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //加载布局文件
        return inflater.inflate(R.layout.layout_music_popup_window, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The adapter gets the service reference as it is now, which may still be null before the
        // retry below.
        adapter = new MusicSongListItemAdapter(getContext(), mServiceDataTrans);
        mTvMusicListNmae = view.findViewById(R.id.tv_playlist_name);
        tv_list_num = view.findViewById(R.id.tv_list_num);
        tv_curr_name = view.findViewById(R.id.tv_curr_name);
        tv_curr_times = view.findViewById(R.id.tv_curr_times);
        iv_curr_info = view.findViewById(R.id.iv_curr_info);
        tv_list_next_name = view.findViewById(R.id.tv_list_next_name);
        iv_curr_play_img = view.findViewById(R.id.iv_curr_play_img);
        iv_list_window_close = view.findViewById(R.id.iv_list_window_close);
        iv_list_window_close.setOnClickListener((v)->{
            dismiss();
        });

        //初始化rv
        mRvSongList = view.findViewById(R.id.rv_music_list_pop);
        mRvSongList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvSongList.setAdapter(adapter);

        // Registers this fragment so the adapter can call setPlayMusicPosition.
        adapter.setListener(this);

        if (mServiceDataTrans == null)
            mServiceDataTrans = MainApplication.getmServiceDataTrans();

        if (mServiceDataTrans != null) {
            int pos = mServiceDataTrans.getPlayPosition();
            // The bean is taken only when the position is a valid index. With 3 tracks, position 2
            // picks the third; position 3 or -1 leaves currPlayingBean null.
            if (mServiceDataTrans.getPlayList().size()>0&&mServiceDataTrans.getPlayList().size() > pos && pos!=-1) {
                currPlayingBean = mServiceDataTrans.getPlayList().get(mServiceDataTrans.getPlayPosition());
            }
        }
        initUiData();
    }

    @Override
    public void setPlayMusicPosition(int position) {
        // The highlight moves first, then the outer listener is told, then the header is rebuilt
        // from the list entry at the same index.
        adapter.setCurrPlayIndex(position);
        if(mIMusicPopListener!=null)
            mIMusicPopListener.setPlayMusicPosition(position);
        // position is used directly as an index into the service list, so it must match the list
        // the adapter shows.
        currPlayingBean =  mServiceDataTrans.getPlayList().get(position);
        initUiData();
    }

    /**
     * 初始化ui数据
     */
    private void initUiData() {
        // When no track is known, nothing is updated and the header keeps its layout defaults.
        if(currPlayingBean!=null) {
            tv_list_next_name.setText(mServiceDataTrans.getListNextName());
            String listName = mServiceDataTrans.getListName();
            // Falls back to the app name when the service reports no list name.
            if (listName == null)
                listName = getContext().getResources().getString(R.string.app_name);
            mTvMusicListNmae.setText("歌单:" + listName);
            tv_list_num.setText(mServiceDataTrans.getPlayList().size() + "");
            // The listener is replaced on every refresh, and it reads currPlayingBean at click
            // time, so it opens details for whichever track is current then.
            iv_curr_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    musicDetailDialog = new MusicDetailDialog(getActivity(), currPlayingBean, 0);
                    musicDetailDialog.show(getActivity().getSupportFragmentManager(), null);
                    musicDetailDialog.setLoveListener(new MusicDetailDialog.IOnLoveStatusChange() {
                        @Override
                        public void LoveStatusChange(int type, MusicBean mMusicBean, boolean isFavorite) {
                            // Keeps the bean reported back by the detail dialog, so a later open
                            // shows its updated favorite state; the header is not redrawn here.
                            currPlayingBean = mMusicBean;
                        }
                    });
                }
            });

            tv_curr_name.setText(currPlayingBean.getMusicName());
            Context mContext = getContext();
            // getContext returns null once the fragment is detached; the color and image steps are
            // then skipped, while the name and play count still update.
            if (mContext != null) {
                tv_curr_name.setTextColor(getContext().getResources().getColor(R.color.orange));
                // One small icon covers loading, load failure and a null URL.
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.mipmap.icon_pre_music_small)
                        .error(R.mipmap.icon_pre_music_small)
                        .fallback(R.mipmap.icon_pre_music_small)
                        .encodeQuality(90)
                        .dontAnimate();

                Glide.with(mContext)
                        .load(currPlayingBean.getMusicAlbumPicUrl())
                        .apply(requestOptions)
                        .into(iv_curr_play_img);
            }

            // Play count followed by the suffix meaning "plays".
            tv_curr_times.setText(currPlayingBean.getMusicPlayTimes() + "次播放");
        }
    }

    /**
     * 设置接口
     * @param mIMusicPopListener
     */
    public void setPopupWindowListener(IMusicSongPopToPlayPop mIMusicPopListener){
        // Optional; when unset, a position change only updates this sheet.
        this.mIMusicPopListener = mIMusicPopListener;
    }
}
