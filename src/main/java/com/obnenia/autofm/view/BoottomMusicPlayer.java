/*
 * Shows the current track in a bar with a title, a subtitle, a play/pause button, two play-mode
 * icons and a progress bar, all read from the IServiceDataTrans that MainApplication hands out at
 * construction. Each pass of the inner handler sets the secondary and main progress and the title
 * and subtitle. It then calls checkBtnUi, which decides visibility and icons last, so its result
 * is the one that sticks. Clicks go through onClick, which drives the service or changes the play
 * type. The play type lives in Config.SERVICE_PLAY_TYPE_NOW, global state that the poll also
 * reads, and SPUtils saves it.
 */
package com.obnenia.autofm.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.BaseActivity;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.db.PlayLogDBOperate;
import com.obnenia.autofm.db.PlayLogDao;
import com.obnenia.autofm.interfaces.IMusicSongPopToPlayPop;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.Config;
import com.obnenia.autofm.tools.SPUtils;

import java.lang.ref.WeakReference;

/**
 * Bottom player bar. A handler polls the service once a second to refresh the progress, title,
 * buttons and visibility. The poll runs from construction until the view is detached, and again
 * from each later attach.
 */
public class BoottomMusicPlayer extends RelativeLayout implements View.OnClickListener, IMusicSongPopToPlayPop
{

    ProgressBar pb_bottom_player_progressBar;
    ImageView iv_bottom_player_type;
    ImageView iv_bottom_player_type_random;
    TextView tv_bottom_player_title;
    TextView tv_bottom_player_sub_title;
    ImageView iv_bottom_player_list;
    private Context mContext;
    //service传递过来的数据
    IServiceDataTrans mServiceDataTrans;
    private MyHandler myHandler;

    /**
     * Cached track that initOnChangeUi displays; initData overwrites it from the service, while
     * the poll reads the service directly and never touches this field.
     */
    private MusicBean mMusicData;

    public BoottomMusicPlayer(Context context) {
        this(context, null);
    }

    public BoottomMusicPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The first poll message is sent here, so the loop runs even before attach; the null check in
     * onAttachedToWindow keeps the first attach from starting a second loop.
     */
    public BoottomMusicPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mServiceDataTrans= MainApplication.getmServiceDataTrans();
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.common_bottom_player, this);
        initView(rootView);
        if(myHandler==null)
        {
            myHandler=new MyHandler(this);
            myHandler.sendEmptyMessage(1);
        }
    }
    /**
     * Falls back to the View's own getContext() when no context was stored.
     */
    public Context getmContext()
    {
        if(mContext==null)
        {
            mContext=getContext();
        }
        return mContext;
    }
    /**
     * 初始化页面
     * @param rootView
     */
    private void initView(View rootView) {
        pb_bottom_player_progressBar = rootView.findViewById(R.id.pb_bottom_player_progressBar);
        iv_bottom_player_type = rootView.findViewById(R.id.iv_bottom_player_type);
        iv_bottom_player_type_random = rootView.findViewById(R.id.iv_bottom_player_type_random);
        tv_bottom_player_title = rootView.findViewById(R.id.tv_bottom_player_title);
        tv_bottom_player_sub_title = rootView.findViewById(R.id.tv_bottom_player_sub_title);
        iv_bottom_player_list = rootView.findViewById(R.id.iv_bottom_player_list);
        //播放模式
        if(Config.SERVICE_PLAY_TYPE_NOW==1006)
        {
            // A stored type of 1006 shows iv_bottom_player_type and hides the random icon; any
            // other value does the reverse. checkBtnUi remakes this choice on every poll.
            iv_bottom_player_type.setVisibility(VISIBLE);
            iv_bottom_player_type_random.setVisibility(GONE);
        }
        else
        {
            iv_bottom_player_type.setVisibility(GONE);
            iv_bottom_player_type_random.setVisibility(VISIBLE);
        }
        iv_bottom_player_type.setOnClickListener(this);
        iv_bottom_player_type_random.setOnClickListener(this);

        iv_bottom_player_list.setOnClickListener(this);
        // The bar itself is a click source too, so a tap outside the buttons reaches onClick with
        // this view's id.
        setOnClickListener(this);
    }

    /**
     * 设置歌曲标题
     * @param title
     */
    public void setTitle(String title) {
        tv_bottom_player_title.setText(title);
    }

    /**
     * 设置歌曲副标题-电台名称
     * @param subTitle
     */
    public void setSubTitle(String subTitle) {
        tv_bottom_player_sub_title.setText(subTitle);
    }

    /**
     *
     * @param percentage 播放的百分比
     */
    public void currMusicProgress(int percentage)
    {
        // Only a positive percentage is applied; zero or a negative value resets the bar to 0.
        if(pb_bottom_player_progressBar!=null&&percentage>0)
        {
            pb_bottom_player_progressBar.setProgress(percentage);
        }
        else{
            pb_bottom_player_progressBar.setProgress(0);
        }
    }

    @Override
    public void setPlayMusicPosition(int position) {
        // Starts the chosen position in the service, then re-reads the current track so the title
        // and subtitle change at once instead of waiting up to a second for the poll.
        mServiceDataTrans.playMusicFromClick(position);
        //刷新页面
        initData();
        initOnChangeUi();

    }

    /**
     * 初始化变换界面
     */
    private void initOnChangeUi() {
        // Fills mMusicData from the service only when it is empty; if it stays null, the previous
        // text remains on screen.
        if(mMusicData==null)
        {
            if(mServiceDataTrans!=null)
            {
                mMusicData=mServiceDataTrans.getCurrPlayingMusic();
            }
            if(mMusicData==null)
            {
                return;
            }
        }
        //当前歌曲信息
        setTitle(mMusicData.getMusicName());
        setSubTitle(mMusicData.getFMName());
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Without a service, mMusicData keeps its old value.
        if(mServiceDataTrans==null)
        {
            return;
        }

        mMusicData=mServiceDataTrans.getCurrPlayingMusic();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_bottom_player: //底部播放面板
                showPlayWindow();
                break;
            case R.id.iv_bottom_player_list: //播放
                // Toggles playback based on the service's current state; checkBtnUi then swaps the
                // play/pause icon right away.
                if (mServiceDataTrans.isPlayingMusic()) {
                    mServiceDataTrans.pauseList();
                } else {
                    mServiceDataTrans.playList();
                }
                checkBtnUi();
                break;
            case R.id.iv_bottom_player_type:
                // Tapping the visible type icon sets the mode to 1008 and persists it; checkBtnUi
                // then shows the random icon in its place.
                Config.SERVICE_PLAY_TYPE_NOW=1008;
                //保存在本地
                SPUtils.setPlayType(Config.SERVICE_PLAY_TYPE_NOW);
                checkBtnUi();
                break;
            case R.id.iv_bottom_player_type_random:
                // Sets the mode back to 1006 and persists it; the icons change on the next poll,
                // within one second, when checkBtnUi runs.
                Config.SERVICE_PLAY_TYPE_NOW=1006;
                //保存在本地
                SPUtils.setPlayType(Config.SERVICE_PLAY_TYPE_NOW);
                break;
            default:
                break;
        }
    }
    private IOnPauseBtnClick iOnPauseBtnClick;
    public interface IOnPauseBtnClick
    {
        void OnPauseBtnClick(boolean isPause);
    }
    public void setPauseBtnClick(IOnPauseBtnClick onPauseBtnClick)
    {
        this.iOnPauseBtnClick=onPauseBtnClick;
    }

    /**
     * 检测按钮状态 来改变按钮样式
     */
    private void checkBtnUi() {
        if(mServiceDataTrans==null)
        {
            return;
        }
        // The bar hides only when the service reports neither active playback nor a loaded track.
        if(!mServiceDataTrans.isPlayingMusic()&&!mServiceDataTrans.hasPlayingMusic())//当前没有歌曲且没有正在播放的歌曲
        {
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
        }
        if (mServiceDataTrans.isPlayingMusic()) {
            iv_bottom_player_list.setImageResource(R.mipmap.iv_icon_bottom_player_pause);
        } else {
            iv_bottom_player_list.setImageResource(R.mipmap.iv_icon_bottom_player_play);

        }
        // A mode of 1008 shows the random icon; every other value shows the type icon.
        if(Config.SERVICE_PLAY_TYPE_NOW==1008)
        {
            iv_bottom_player_type.setVisibility(GONE);
            iv_bottom_player_type_random.setVisibility(VISIBLE);
        }else{
            iv_bottom_player_type.setVisibility(VISIBLE);
            iv_bottom_player_type_random.setVisibility(GONE);
        }
    }

        /**
     * 显示音乐播放面板
     */
    MusicPlayWindow musicPlayWindow;
    /**
     * Keeps one MusicPlayWindow per bar and reuses it; the context must be a BaseActivity, or the
     * cast throws ClassCastException.
     */
    private void showPlayWindow() {
        if(mServiceDataTrans==null)
        {
            return;
        }

        if(musicPlayWindow==null)
        {
            musicPlayWindow=new MusicPlayWindow();
        }
        musicPlayWindow.show(((BaseActivity) getmContext()).getSupportFragmentManager(), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A loop is created only when none is running, so the one started by the constructor is
        // kept on the first attach.
        if(myHandler==null)
        {
            myHandler=new MyHandler(this);
            myHandler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(myHandler!=null)
        {
            // Clearing every queued message stops the loop; nulling the field lets the next attach
            // start a new one.
            myHandler.removeCallbacksAndMessages(null);
            myHandler=null;
        }
    }
    /**
     * Holds the bar through a weak reference and stops handling once that reference is cleared or
     * no context was stored; otherwise it reads and updates the enclosing bar's fields directly.
     */
    private class MyHandler extends Handler
    {
        private WeakReference<BoottomMusicPlayer> playerWeakReference;
        MyHandler(BoottomMusicPlayer player)
        {
            playerWeakReference=new WeakReference<BoottomMusicPlayer>(player);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(playerWeakReference.get()==null)
            {
                return;
            }
            if(mContext==null)
            {
                return;
            }
            //要做的事情
            if(msg.what==1) {
                if (mServiceDataTrans != null) {
                    //设置播放缓冲进度
                    int percentage=mServiceDataTrans.getSecondProgress();
                    // Any non-negative value from the service is used as-is for the secondary
                    // progress.
                    if (pb_bottom_player_progressBar != null && percentage >= 0) {
                        pb_bottom_player_progressBar.setSecondaryProgress(percentage);
                    }
                    //当前播放的音乐信息
                    MusicBean musicBean = mServiceDataTrans.getCurrPlayingMusic();
                    if (musicBean != null) {
                        // Shown here, but checkBtnUi runs after this block and may hide the bar
                        // again.
                        setVisibility(VISIBLE);
                        int musicDuration = musicBean.getMusicTime();
                        long musicPlayMillis = mServiceDataTrans.getMusicPlayTimeStamp();
                        // While playback is paused, a positive progress saved in the play log for
                        // this track's pId replaces the service timestamp, so the bar shows the
                        // saved position.
                        if(!mServiceDataTrans.isPlayingMusic())
                        {
                            PlayLogDao playLogDao= PlayLogDBOperate.getInstance().getWithId(musicBean.getpId());
                            if(playLogDao!=null && playLogDao.getProgress()>0)
                            {
                                musicPlayMillis=playLogDao.getProgress();
                            }
                        }
                        //获取音乐进度显示
                        if (musicPlayMillis > 0 && musicDuration > 0) {
                            // The cast applies to musicPlayMillis * 100 before the integer
                            // division: 90000 played with a musicTime of 180000 gives 9000000 /
                            // 180000 = 50. If either value is not positive, the bar keeps its
                            // previous value.
                            currMusicProgress((int) (musicPlayMillis * 100) / musicDuration);
                        }
                        //设置当前播放的音乐名称
                        setTitle(musicBean.getMusicName());
                        setSubTitle(musicBean.getFMName());
                    }
                } else {
                    // With no service, each tick hides the bar and resets its progress, and the
                    // loop keeps running.
                    setVisibility(GONE);
                    currMusicProgress(0);
                }
                //检测按钮UI
                checkBtnUi();
                //每秒刷新一次
                myHandler.sendEmptyMessageDelayed(1,1000);
            }
        }
    }

}
