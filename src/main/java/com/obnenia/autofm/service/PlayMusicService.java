/*
 * Runs a background audio service that plays a persisted list of broadcast items through one
 * IjkMediaPlayer and lets bound activities drive it through the binder and the IServiceDataTrans
 * methods. onCreate restores the saved list and position, prepares the saved item paused at its
 * logged progress, starts a one-second handler tick, and registers the broadcast receiver, the
 * call-state listener and an audio-focus request. Every item change goes through playMusic. It
 * takes mCurrPlayList[mPosition], requests fresh item details, and prepares the stream on a pool
 * thread, seeking to a requested or logged position. The tick writes progress to the play log,
 * which later prepares read back to resume. Notification buttons, media keys, headsets, Bluetooth,
 * calls and focus changes all end in playList, pauseList or a seek.
 */
package com.obnenia.autofm.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.MainActivity;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.db.PlayLogDBOperate;
import com.obnenia.autofm.db.PlayLogDao;
import com.obnenia.autofm.interfaces.IPlayerStatusChangeListener;
import com.obnenia.autofm.interfaces.IServiceDataToActivity;
import com.obnenia.autofm.interfaces.IServiceDataTrans;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.Config;
import com.obnenia.autofm.tools.DataInitTool;
import com.obnenia.autofm.tools.SPUtils;
import com.obnenia.autofm.tools.saveimg.DownloadUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * mPosition, mCurrPlayList and mCurrPlayMusic together describe the loaded item. They are read by
 * the handler tick, by the listeners and by the pool thread that playMusic starts, so a method
 * that changes one of them usually has to keep the other two consistent.
 */
public class PlayMusicService extends Service implements IServiceDataTrans {

    private String TAG = "PlayMusicService";
    private IjkMediaPlayer mMediaPlayer;//播放器

    /**
     * Static flag set by onError when a stream fails. While it is set, playList rebuilds the
     * stream through playMusic instead of calling start(), and getMusicPlayTimeStamp falls back to
     * the play log when the player reports 0.
     */
    private static boolean netError = false;
    private ArrayList<MusicBean> mCurrPlayList;// 播放列表
    /**
     * Last buffering percentage the player reported; getSecondProgress hands it out unchanged.
     */
    private int secondProgress = 0;
    private MusicBean mCurrPlayMusic;
    /**
     * Playback position in the player's milliseconds. The tick refreshes it every second, seeks
     * and onError overwrite it, and playList resumes from it after a network error.
     */
    private long mCurrentTime;//当前歌曲时间
    /**
     * A value of -1 means no item has been loaded. playList() then starts at index 0, and
     * initServicePlayList skips remapping the position.
     */
    private int mPosition = -1;//当前歌曲在列表中的位置
    private String mPlayingFmId = null; //播放电台ID
    private IServiceDataToActivity mServiceDataToActivity;
    //广播
    private BroadcastReceiver mReceiver;

    private MyBinder myBinder = new MyBinder();//音乐播放器的绑定

    /**
     * Nothing in this class writes this static. The sleep-timer check in the tick only pauses
     * while it is above zero.
     */
    public static int lastSleepSet = 0;
    /**
     * 上次播放时间
     */
    private long mPlayMusicStartTime = 0;

    /**
     * 播放列表列表名称
     */
    private String listName = "推荐";

    /**
     * 下一首列表名称
     */
    private String listNextName = "获取中";
    /**
     * 当前列表顺序类型
     */
    private int listOrderType = 0;
    public static boolean firstPrepared = false;
    public static long startAppTime = 0;
    /**
     * The two statics together mark one item whose URL must be switched to newHost on its next
     * playMusic. onError sets them, and playMusic clears them only when the loaded item's id
     * equals retryId.
     */
    private static boolean retry = false;
    private static long retryId = -1;
    /**
     * Counts ticks that ran while audio was playing. The modulo 3 in the tick uses it to write the
     * log and the notification on every third such second.
     */
    private int playingTicks = 0;

    private MyListener listener;
    private TelephonyManager tm;
    IPlayerStatusChangeListener iPlayerStatusChangeListener;

    /**
     * onError checks a failing URL for oldHost, and replaceUrl swaps that substring for newHost.
     */
    private String oldHost = "media-old.fm-cdn.example";
    private String newHost = "media.fm-cdn.example";

    /**
     * Gives a bound client the service instance and lets an activity register the callback that
     * receives position, completion and play/pause-animation updates.
     */
    public class MyBinder extends Binder {

        public PlayMusicService getService() {
            return PlayMusicService.this;
        }

        public void setIServiceDataToActivity(IServiceDataToActivity iServiceDataToActivity) {
            mServiceDataToActivity = iServiceDataToActivity;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, the main
     * thread, so both the tick (what 1) and the item-detail replies (what 4) run there. The tick
     * reschedules itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The tick reschedules itself only inside this check, so once onDestroy nulls the
                // player the one-second loop stops.
                if (mMediaPlayer != null) {
                    mCurrentTime = mMediaPlayer.getCurrentPosition();
                    // Every third one-second tick spent playing logs the progress, adds 3 s of
                    // play time and refreshes the notification.
                    if (mCurrPlayMusic != null && mCurrentTime > 0 && mMediaPlayer.isPlaying() && ++playingTicks % 3 == 0) {
                        BaseTool.add_play_times(mCurrPlayMusic.getpId() + "", 3);

                        // A row with mid <= 0 counts as missing, so a new row is inserted.
                        // Otherwise the existing row is updated in place. getPlayLog later reads
                        // the saved progress back to resume this item.
                        PlayLogDao playLogDao = PlayLogDBOperate.getInstance().getWithId(mCurrPlayMusic.getpId());
                        if (playLogDao == null || playLogDao.getMid() <= 0) {
                            PlayLogDao playDao = new PlayLogDao();
                            playDao.setMid(mCurrPlayMusic.getpId());
                            playDao.setProgressTotal(mCurrPlayMusic.getMusicTime());
                            playDao.setProgress(mCurrentTime);
                            playDao.setUpdateTime(System.currentTimeMillis());
                            playDao.setTitle(mCurrPlayMusic.getMusicName());
                            playDao.setSubTitle(mCurrPlayMusic.getFMName());
                            playDao.setUrl(mCurrPlayMusic.getMusicFilePath());
                            playDao.setImg(mCurrPlayMusic.getMusicAlbumPicUrl());
                            playDao.setVip(mCurrPlayMusic.isVip());
                            PlayLogDBOperate.getInstance().addDb(playDao);
                        } else {
                            playLogDao.setProgress(mCurrentTime);
                            playLogDao.setUpdateTime(System.currentTimeMillis());
                            playLogDao.setProgressTotal(mCurrPlayMusic.getMusicTime());
                            playLogDao.setTitle(mCurrPlayMusic.getMusicName());
                            playLogDao.setSubTitle(mCurrPlayMusic.getFMName());
                            playLogDao.setUrl(mCurrPlayMusic.getMusicFilePath());
                            playLogDao.setImg(mCurrPlayMusic.getMusicAlbumPicUrl());
                            playLogDao.setVip(mCurrPlayMusic.isVip());
                            playLogDao.save();
                        }
                        // The notification is rebuilt on the same three-second cadence, so its
                        // play/pause icon and cover stay close to the real state.
                        sendCustomViewNotification();
                    }

                    // The sleep time is an absolute time in milliseconds, with 0 for off. Once it
                    // has passed it is reset to 0, so the pause fires once. For example, a value
                    // one second in the past clears the timer and pauses if lastSleepSet > 0.
                    long sleepTime = SPUtils.getSleepTime();
                    if (sleepTime > 0) {
                        if (sleepTime <= System.currentTimeMillis()) {
                            SPUtils.setSleepTime(0);
                            if (lastSleepSet > 0) {
                                pauseList();
                            }
                        }
                    }
                    // Reschedules the tick one second later; this is the only place that keeps the
                    // loop alive.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            } else if (msg.what == 4) { //刷新当前播放节目
                // what == 4 carries the reply to refreshMusicInfo. A String is an error text to
                // toast. A JSONObject with code 1 replaces the matching list item, and makes it
                // the current music only while that item is still the one playing.
                if (msg.obj instanceof String) {
                    BaseTool.toast((String) msg.obj);
                } else if (msg.obj instanceof JSONObject) {
                    JSONObject response = (JSONObject) msg.obj;
                    if (response != null) {
                        if (response.optInt("code") == 1) {
                            JSONObject object = response.optJSONObject("data");
                            if (object != null) {
                                MusicBean curr = DataInitTool.initMusicWithJson(object);
                                // The reply can arrive after the user has moved on. Making it the
                                // current item only when its id still matches keeps a late answer
                                // for an earlier item from replacing what is playing.
                                updateMusicItem(curr, mCurrPlayMusic != null && curr.getpId().equals(mCurrPlayMusic.getpId()));
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds the "next item" label from the mode and position. For example, with 5 items and
     * mPosition 4, 4 + 1 >= 5 gives the last-item text. With mPosition 1 it names item 2.
     */
    private void initListInfo() {
        if (Config.SERVICE_PLAY_TYPE_NOW == 1008) {//随机播放
            listNextName = "当前为随机播放";
        } else {
            // A list not loaded yet, as playMusic meets before any was saved, counts as empty.
            if (mCurrPlayList == null || mPosition + 1 >= mCurrPlayList.size()) {
                listNextName = "当前为最后一项";
            } else
                listNextName = "后续播放：" + mCurrPlayList.get(mPosition + 1).getMusicName();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getPlayList reads the saved list when none is held; initFirstStatus reads it again
        // below.
        mCurrPlayList = getPlayList();
        // Cleared so that initMediaPlayer, which returns early when a player exists, always builds
        // a new one here.
        mMediaPlayer = null;
        // The saved play mode has to be in place before any position is calculated from it.
        Config.SERVICE_PLAY_TYPE_NOW = SPUtils.getPlayType();
        initMediaPlayer();
        startAppTime = System.currentTimeMillis();
        firstPrepared = true;
        // Must follow initMediaPlayer, because initFirstStatus only prepares the restored item
        // when a player exists.
        initFirstStatus();
        // Starts the one-second tick that logs progress and checks the sleep timer.
        handler.sendEmptyMessage(1);
        setBroadCastReceiver();
        // The call-state listener pauses playback while the phone rings.
        tm = (TelephonyManager) this.getSystemService(Service.TELEPHONY_SERVICE);
        //注册监听器
        listener = new MyListener();
        //设置后就会开启监听器
        tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        // Requests permanent music focus. Later focus changes reach mAudioFocusListener.
        initAudio();
    }

    /**
     * Builds the single player and its listeners once; a second call returns at once while a
     * player exists. With start-on-prepared set to 0, a prepared stream stays silent, so each
     * onPrepared callback decides whether to start or to stay paused.
     */
    private synchronized void initMediaPlayer() {
        if (mMediaPlayer != null) {
            return;
        }
        mMediaPlayer = new IjkMediaPlayer();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "re", "fastseek");
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "allowed_extensions", "ALL");
        mMediaPlayer.setOption(2, "skip_loop_filter", 48L);
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "protocol_whitelist", "async,cache,crypto,file,http,https,ijkhttphook,ijkinject,ijklivehook,ijklongurl,ijksegment,ijktcphook,pipe,rtp,tcp,tls,udp,ijkurlhook,data,concat,subfile,udp,ffconcat");
        mMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "safe", 0L);
        mMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                Log.i("=====Progress:", "缓存进度" + percent + "%");
                secondProgress = percent;
            }
        });

        // For error -10000 on an oldHost URL, retry and retryId are set and the item is replayed
        // from the current position, so playMusic rewrites the URL to newHost. Any other -10000
        // pauses, sets netError and keeps a resume point: the player position, or the logged
        // progress when the player reports 0.
        mMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                if (what == -10000) {
                    if (mCurrPlayMusic != null && mMediaPlayer != null && mCurrPlayMusic.getMusicFilePath().contains(oldHost)) {
                        BaseTool.toast("正在切换播放源");
                        retry = true;
                        retryId = mCurrPlayMusic.getpId();
                        playMusic(mMediaPlayer.getCurrentPosition());
                        return true;
                    }
                    BaseTool.toast("网络异常，稍后重试");
                    netError = true;
                    mMediaPlayer.pause();
                    mCurrentTime = mMediaPlayer.getCurrentPosition();
                    // A failed stream can report position 0, so the logged progress stands in and
                    // playList can later resume there.
                    if (mCurrentTime == 0 && mCurrPlayMusic != null) {
                        long playLogTime = getPlayLog(mCurrPlayMusic.getpId());
                        if (mCurrentTime == 0 && playLogTime > 0) {
                            mCurrentTime = playLogTime;
                        }
                    }
                }
                Log.e("=====error:", what + "+" + extra);
                return true;
            }
        });

        // On completion the finished item's logged progress is cleared, so it restarts from zero
        // next time. The next index follows the play mode, and playMusic(-1) starts it from 0. In
        // sequential mode the last of 3 items moves mPosition to 3, and playMusic then reports
        // onPlayerStop instead of playing.
        mMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                try {
                    Log.i(TAG, "==onCompletion: " + iMediaPlayer.getCurrentPosition() + " " + mMediaPlayer.getCurrentPosition() + " " + mCurrPlayMusic.getMusicTime());
                    if (mCurrPlayMusic != null)
                        clearPlayTime(mCurrPlayMusic.getpId());
                    mPlayMusicStartTime = System.currentTimeMillis();
                    mPosition = calculatePlayPosition(mPosition, true);
                    playMusic(-1);
                    if (mServiceDataToActivity != null) {
                        mServiceDataToActivity.sendCompleteMsgToRefreshPop(mPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Resets the stored progress of an existing log row to 0. An item with no row, or a row whose
     * mid is <= 0, is left alone.
     */
    private void clearPlayTime(long pId) {
        PlayLogDao playLogDao = PlayLogDBOperate.getInstance().getWithId(pId);
        if (playLogDao == null || playLogDao.getMid() <= 0) {
        } else {
            playLogDao.setProgress(0);
            playLogDao.save();
        }
    }

    /**
     * Restores the saved list and position and prepares that item paused at its logged progress. A
     * later playList() then only needs start(). A saved index of -1 becomes 0, and the modulo
     * keeps others in range: index 7 with 5 items gives 2.
     */
    private void initFirstStatus() {
        mCurrPlayList = SPUtils.getCurrPlayList();
        if (mCurrPlayList != null && mCurrPlayList.size() > 0) {
            int index = SPUtils.getCurrPlayListPosition();
            if (index == -1) {
                index = 0;
            }
            mPosition = index % mCurrPlayList.size();
            if (mMediaPlayer != null) {
                // The player is stopped before it gets a new data source.
                mMediaPlayer.stop();
                mCurrPlayMusic = mCurrPlayList.get(mPosition);
                if (mCurrPlayMusic != null) {
                    String url = mCurrPlayMusic.getMusicFilePath();
                    // The player reads through the application's proxy URL, while the request
                    // headers are built from the original URL.
                    String proxyUrl = MainApplication.getProxy(getApplication()).getProxyUrl(url);
                    try {
                        mMediaPlayer.setDataSource(proxyUrl, BaseTool.getHeaderMap(url));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            int duration = (int) mMediaPlayer.getDuration();
                            mCurrPlayMusic.setMusicTime(duration);
                            PlayLogDao dao = PlayLogDBOperate.getInstance().getWithId(mCurrPlayMusic.getpId());
                            long seekTo = 0;
                            if (dao != null && dao.getProgress() > 0) {
                                seekTo = dao.getProgress();
                            }
                            mMediaPlayer.seekTo(seekTo);
                            // Seeks and then pauses, so the restored item is ready at its old
                            // position without making sound.
                            mMediaPlayer.pause();//播放就停止
                        }
                    });
                    // An IllegalStateException here is swallowed, so onCreate still goes on to
                    // start the tick and the listeners.
                    try {
                        mMediaPlayer.prepareAsync();
                    } catch (IllegalStateException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Only the oldHost substring changes; a URL without it comes back unchanged.
     */
    private String replaceUrl(String oldUrl) {
        return oldUrl.replace(oldHost, newHost);
    }

    /**
     * currentTime selects the start point. -1 clears the log and starts at 0. 0 resumes from
     * logged progress if it is inside the duration. Any other value seeks there. For example, a
     * log of 90000 ms in a 1800000 ms item makes playMusic(0) seek to 90000. The steps before the
     * pool task run on the caller's thread.
     */
    private void playMusic(final long currentTime) {
        if (mServiceDataToActivity != null) {
            mServiceDataToActivity.sendCurrPlayingPosition(mPosition);
        }
        initListInfo();
        // This guard catches an empty or missing list and an index past the end, such as after the
        // last item completes in sequential mode. Listeners get onPlayerStop in that case.
        if (mCurrPlayList == null || mCurrPlayList.size() == 0 || mPosition >= mCurrPlayList.size()) {
            Log.i(TAG, "run: null");
            if (iPlayerStatusChangeListener != null) {
                iPlayerStatusChangeListener.onPlayerStop();
            }
            return;
        }
        if (mPlayMusicStartTime == 0) {
            mPlayMusicStartTime = System.currentTimeMillis();
        }
        mCurrPlayMusic = mCurrPlayList.get(mPosition);
        // The position is saved before the null check, so a restart restores this index even when
        // its entry is null.
        SPUtils.setCurrPlayListPosition(mPosition);
        if (mCurrPlayMusic == null) {
            return;
        }
        if (retry && retryId == mCurrPlayMusic.getpId()) {
            retry = false;
            retryId = -1;
            mCurrPlayMusic.setMusicFilePath(replaceUrl(mCurrPlayMusic.getMusicFilePath()));
        }
        if (iPlayerStatusChangeListener != null) {
            iPlayerStatusChangeListener.onMusicStart(mCurrPlayMusic);
        }
        // Requests fresh details for the item. The reply comes back to the handler as what 4 and
        // may replace the list entry.
        refreshMusicInfo(mCurrPlayMusic.getpId());

        // reset, setDataSource and prepareAsync run on a pool thread. The onPrepared callback
        // below then seeks and starts. Any exception is only printed, which leaves the player
        // idle.
        MainApplication.getFixedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mMediaPlayer.reset();
                    // Sent right after reset, so the notification shows the new item's text with
                    // the play icon until the next tick refreshes it.
                    sendCustomViewNotification();
                    String playurl = mCurrPlayMusic.getMusicFilePath();
                    String proxyUrl = MainApplication.getProxy(getApplication()).getProxyUrl(playurl);
                    mMediaPlayer.setDataSource(proxyUrl, BaseTool.getHeaderMap(playurl));
                    mMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer mp) {
                            int duration = (int) mMediaPlayer.getDuration();
                            mCurrPlayMusic.setMusicTime(duration);
                            long seekTo = currentTime;
                            if (currentTime == -1) {
                                clearPlayTime(mCurrPlayMusic.getpId());
                                seekTo = 0;
                            } else {
                                long playLogTime = getPlayLog(mCurrPlayMusic.getpId());
                                // A log at or beyond the stream's duration is ignored, so the seek
                                // never lands past the end.
                                if (seekTo == 0 && playLogTime > 0 && playLogTime < mp.getDuration()) {
                                    seekTo = playLogTime;
                                }
                            }
                            mMediaPlayer.seekTo(seekTo);
                            mMediaPlayer.start();//播放
                            // Starting from 0 counts as a fresh play and bumps the item's play
                            // counter; resumed plays do not.
                            if (seekTo == 0) {//非续播放，表示重播
                                mCurrPlayMusic.setMusicPlayTimes(mCurrPlayMusic.getMusicPlayTimes() + 1);
                            }
                        }
                    });
                    mMediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the stored progress in milliseconds, or 0 when the item has no row or its progress
     * is not positive.
     */
    private long getPlayLog(long musicId) {
        PlayLogDao playLogDao = PlayLogDBOperate.getInstance().getWithId(musicId);
        if (playLogDao != null && playLogDao.getProgress() > 0) {
            Log.e("===", "上次播放进度");
            return playLogDao.getProgress();
        }
        return 0;
    }

    /**
     * 根据播放方式获取下一播放的歌曲下标
     *
     * @param pre true:获取下一播放下标，false:获取前一播放下标
     */
    private int calculatePlayPosition(int position, boolean pre) {
        // Sequential mode (1006) steps by one with no wrap, so results can be -1 or equal to the
        // list size. playMusicFromClick turns both into 0, while onCompletion's playMusic stops on
        // the latter. Random mode (1008) picks any index of a non-empty list. Every other mode,
        // and an empty list in random mode, gives 0.
        if (Config.SERVICE_PLAY_TYPE_NOW == 1006) {
            //顺序播放
            if (pre) {
                return position + 1;
            } else {
                return position - 1;
            }
        } else if (Config.SERVICE_PLAY_TYPE_NOW == 1008) {
            //随机播放，列表不为空
            if (mCurrPlayList != null && mCurrPlayList.size() >= 1) {
                return new Random().nextInt(mCurrPlayList.size()) % (mCurrPlayList.size() + 1);
            }
        }
        return 0;
    }

    @Override
    public MusicBean getCurrPlayingMusic() {
        // When nothing has been loaded yet, the item is taken lazily from the saved list and
        // position, with modulo wrapping. Failing that, the first item of the held list is used.
        // The result is cached in mCurrPlayMusic.
        if (mCurrPlayMusic == null) {
            int index = SPUtils.getCurrPlayListPosition();
            ArrayList<MusicBean> currPlayList = SPUtils.getCurrPlayList();
            if (index != -1 && currPlayList != null && currPlayList.size() > 0) {
                mCurrPlayMusic = currPlayList.get(index % currPlayList.size());
            } else if (mCurrPlayList != null && mCurrPlayList.size() > 0) {
                mCurrPlayMusic = mCurrPlayList.get(0);
            }
        }
        return mCurrPlayMusic;
    }

    @Override
    public void setPlayingMusic(MusicBean mMusic) {
        mCurrPlayMusic = mMusic;
    }

    @Override
    public void initServicePlayList(ArrayList<MusicBean> playList) {
        // A null list is ignored. Otherwise the list is persisted and copied into the existing
        // list object, so the reference handed out by getPlayList stays the same. A loaded item
        // that the new list holds keeps playing, and mPosition moves to its new index.
        if (playList == null) {
            return;
        }
        SPUtils.setCurrPlayList(playList);
        if (mCurrPlayList == null) {
            mCurrPlayList = new ArrayList<>();
        }
        mCurrPlayList.clear();
        mCurrPlayList.addAll(playList);
        // 列表重排后位置跟随当前歌曲，下一首按新顺序
        int index = mPosition == -1 || mCurrPlayMusic == null ? -1 : getPlayingIndexByMusicId(mCurrPlayMusic.getpId());
        if (index != -1) mPosition = index;
    }

    @Override
    public void setPlayerStatusInterface(IPlayerStatusChangeListener iPlayerStatusChangeListener) {
        this.iPlayerStatusChangeListener = iPlayerStatusChangeListener;
    }

    @Override
    public IPlayerStatusChangeListener getPlayerStatusInterface() {
        return iPlayerStatusChangeListener;
    }

    @Override
    public ArrayList<MusicBean> getPlayList() {
        // When nothing is saved, a fresh empty list is returned and not stored. Items a caller
        // adds to it therefore never reach the service.
        if (mCurrPlayList == null) {
            mCurrPlayList = SPUtils.getCurrPlayList();
            if (mCurrPlayList == null || mCurrPlayList.size() == 0) {
                return new ArrayList<MusicBean>();
            }
        }
        return mCurrPlayList;
    }

    @Override
    public void replaceBackStageMusicList(ArrayList<MusicBean> newBeans, int position) {
        mPlayMusicStartTime = System.currentTimeMillis();
        if (mCurrPlayList == null) {
            mCurrPlayList = new ArrayList<>();
        }
        mCurrPlayList.clear();
        mCurrPlayList.addAll(newBeans);
        mPosition = position;
        playMusic(0);
    }

    @Override
    public int getMusicPlayTimeStamp() {
        long time;
        // After a network error the player can report 0, so the logged progress is shown instead.
        // The millisecond value is cast to int.
        if (netError && mMediaPlayer.getCurrentPosition() == 0) {
            if (mCurrPlayMusic == null)
                return 0;
            time = getPlayLog(mCurrPlayMusic.getpId());
        } else
            time = mMediaPlayer.getCurrentPosition();
        return (int) time;
    }

    @Override
    public int getSecondProgress() {
        return secondProgress;
    }

    @Override
    public int getPlayPosition() {
        return mPosition;
    }

    @Override
    public String getPlayingFMId() {
        return mPlayingFmId;
    }

    @Override
    public int getListOrderType() {
        return listOrderType;
    }

    @Override
    public void setListOrderType(int listOrderType) {
        this.listOrderType = listOrderType;
    }

    @Override
    public int getPlayingIndexByMusicId(long id) {
        if (mCurrPlayList != null && mCurrPlayList.size() > 0) {
            for (int i = 0; i < mCurrPlayList.size(); i++) {
                if (id == mCurrPlayList.get(i).getpId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public void playList(int position) {
        if (mServiceDataToActivity != null) {
            mServiceDataToActivity.refreshPlayPauseAnimation(false);
        }

        if (mCurrPlayList != null && mCurrPlayList.size() >= 1) {
            mPosition = position;
            if (mPosition >= mCurrPlayList.size()) {
                mPosition = 0;
            }
            mPlayMusicStartTime = System.currentTimeMillis();
            playMusic(0);
        }
    }

    @Override
    public void playList() {
        // With no item loaded this delegates to playList(0). Otherwise it either resumes the
        // prepared player or, after a network error or without a player, rebuilds the stream from
        // mCurrentTime.
        if (mPosition == -1) {//尚未载入歌曲，播放显示的第一首
            playList(0);
            return;
        }
        if (mMediaPlayer != null) {
            // A stored time beyond the current duration is reset to 0, which playMusic reads as
            // "resume from the play log".
            if (mCurrentTime > mMediaPlayer.getDuration()) {
                mCurrentTime = 0;
            }
            // A stream that failed cannot just be started again, so it is prepared anew and seeks
            // back to the saved time.
            if (netError) {
                netError = false;
                mPlayMusicStartTime = System.currentTimeMillis();
                playMusic(mCurrentTime);
            } else {
                mMediaPlayer.start();
                if (iPlayerStatusChangeListener != null && mCurrPlayMusic != null)
                    iPlayerStatusChangeListener.onMusicStart(mCurrPlayMusic);
            }
        } else {
            mPlayMusicStartTime = System.currentTimeMillis();
            playMusic(mCurrentTime);
        }
    }

    @Override
    public void pauseList() {
        if (mServiceDataToActivity != null) {
            mServiceDataToActivity.refreshPlayPauseAnimation(true);
        }
        if (iPlayerStatusChangeListener != null) {
            iPlayerStatusChangeListener.onPlayerStop();
        }
        if (mMediaPlayer != null && isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void playMusicFromClick(int position) {
        if (mServiceDataToActivity != null) {
            mServiceDataToActivity.refreshPlayPauseAnimation(false);
        }
        mPlayMusicStartTime = System.currentTimeMillis();
        if (position < 0) {
            position = 0;
        }
        if (mCurrPlayList == null || position >= mCurrPlayList.size()) {
            position = 0;
        }
        if (mPosition == position && mCurrPlayMusic != null && mMediaPlayer != null && Objects.equals(mCurrPlayMusic.getpId(), mCurrPlayList.get(position).getpId())) {
            playList();
        } else {
            mPosition = position;
            playMusic(0);
        }
    }

    @Override
    public String getListName() {
        return listName;
    }

    @Override
    public void setListName(String listName) {
        this.listName = listName;
    }

    @Override
    public String getListNextName() {
        // The label is computed lazily, only while it still holds the initial placeholder and a
        // list is present.
        if ("获取中".equals(listNextName)) {
            if (mCurrPlayList != null && mCurrPlayList.size() > 0)
                initListInfo();
        }
        return listNextName;
    }

    @Override
    public void updateMusicItem(MusicBean mMusic) {
        updateMusicItem(mMusic, false);
    }

    /**
     * Posts the server reply to the handler with what 4, where it updates the list entry.
     */
    private void refreshMusicInfo(long id) {
        HashMap params = new HashMap<String, String>();
        params.put("id", id + "");
        BaseTool.loadCustomData(getBaseContext(), "https://api.fm-cdn.example//api/v1.broadcast_api/itemDetail", params, handler, 4);
    }

    @Override
    public void updateMusicItem(MusicBean mMusic, boolean isNotify) {
        if (mCurrPlayList != null && mCurrPlayList.size() > 0) {
            for (int i = 0; i < mCurrPlayList.size(); i++) {
                if (mCurrPlayList.get(i).getpId().equals(mMusic.getpId())) {
                    mCurrPlayList.set(i, mMusic);
                }
            }
            SPUtils.setCurrPlayList(mCurrPlayList);
        }

        if (isNotify) {
            mCurrPlayMusic = mMusic;
        }
    }

    @Override
    public void changePlayingTime(int progress) {
        if (mServiceDataToActivity != null) {
            mServiceDataToActivity.refreshPlayPauseAnimation(false);
        }
        this.mCurrentTime = progress;
        mPlayMusicStartTime = System.currentTimeMillis();
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(progress);
    }

    @Override
    public void changePlayingTime(long time, boolean relate) {
        if (mMediaPlayer == null) {
            return;
        }
        if (relate) {
            this.mCurrentTime += time;
            if (this.mCurrentTime < 0)
                this.mCurrentTime = 0;
            if (this.mCurrentTime >= mMediaPlayer.getDuration())
                this.mCurrentTime = mMediaPlayer.getDuration() - 1000;
            time = this.mCurrentTime;
        } else {
            this.mCurrentTime = time;
        }
        mMediaPlayer.seekTo(time);
    }

    @Override
    public void setPlayingFMId(String mFMId) {
        this.mPlayingFmId = mFMId;
    }

    @Override
    public boolean isPlayingMusic() {
        return mMediaPlayer != null && isPlaying();
    }

    @Override
    public boolean hasPlayingMusic() {
        return mCurrPlayMusic != null;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    @Override
    public void onDestroy() {
        stopSelf();
        super.onDestroy();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            unregisterReceiver(mReceiver);
            mMediaPlayer = null;
        }
        Log.i(TAG, "onDestroy: ");
    }

    private boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    /**
     * The foreground notification and the custom player notification share this id, so every
     * sendCustomViewNotification replaces the foreground notice's content.
     */
    final int notifyID = 1;

    /**
     * Called from each onStartCommand. It creates the low-importance channel and puts the service
     * in the foreground with a fixed notice.
     */
    private void createNotificationChannel() {
        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        CharSequence name = getString(R.string.app_name);
        String description = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);
        mChannel.setDescription(description);
        notiManager.createNotificationChannel(mChannel);
        Notification notification = new Notification.Builder(PlayMusicService.this)
                .setContentTitle("已开启后台播放功能")
                .setContentText("此服务可以保证您在锁屏状态下继续收听节目")
                .setChannelId("my_channel_01")
                .build();
        startForeground(notifyID, notification);
    }

    /**
     * 显示自定义通知
     */
    public void sendCustomViewNotification() {
        // Uses getCurrPlayingMusic, so a notification can appear from the saved list before
        // anything has played.
        MusicBean musicBean = getCurrPlayingMusic();
        if (musicBean == null) {
            return;
        }
        RemoteViews notif = new RemoteViews(getPackageName(), R.layout.notification_normal);
        String imgUrl = musicBean.getMusicAlbumPicUrl();
        String localImgPath = DownloadUtil.getLocalImgPath(imgUrl);
        // When the cover is not cached locally, a download is started and the view goes without a
        // picture. A later tick refresh picks up the file.
        if (localImgPath == null) {
            DownloadUtil.reLoadImage(imgUrl);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(localImgPath);
            notif.setImageViewBitmap(R.id.iv_noti_logo, bitmap);
        }
        if (isPlayingMusic() == false) {
            notif.setImageViewResource(R.id.rl_noti_play, R.mipmap.iv_icon_player_play);
        } else {
            notif.setImageViewResource(R.id.rl_noti_play, R.mipmap.iv_icon_player_pause);
        }
        notif.setTextViewText(R.id.tv_song_name, musicBean.getMusicName());
        notif.setTextViewText(R.id.tv_song_singer, musicBean.getFMName());
        // The "previous" and "next" buttons do not change items: the receiver turns them into
        // relative seeks of -15 s and +30 s.
        notif.setOnClickPendingIntent(R.id.rl_noti_pre, getPendingIntent(this, ServiceReceiver.NOTIFICATION_ITEM_BUTTON_LAST));
        notif.setOnClickPendingIntent(R.id.rl_noti_play, getPendingIntent(this, ServiceReceiver.NOTIFICATION_ITEM_BUTTON_PLAY));
        notif.setOnClickPendingIntent(R.id.rl_noti_next, getPendingIntent(this, ServiceReceiver.NOTIFICATION_ITEM_BUTTON_NEXT));
        notif.setOnClickPendingIntent(R.id.ll_noti_con, getPendingIntent(this, null));

        RemoteViews bigNotif = new RemoteViews(getPackageName(), R.layout.notification_big);
        bigNotif.setImageViewUri(R.id.iv_noti_logo, Uri.parse(musicBean.getMusicAlbumPicUrl()));
        bigNotif.setTextViewText(R.id.tv_song_name, musicBean.getMusicName());

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder;
        // From Android O a channel named after the package is created on every call. Its
        // importance is lowered to low and its sound removed before registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName(), getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            channel.setSound(null, null);
            channel.setImportance(NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new NotificationCompat.Builder(this, getPackageName());
        } else {
            builder = new NotificationCompat.Builder(this);
        }
        builder.setSmallIcon(R.drawable.ic_launcher_foreground) // 设置状态栏里面的图标（小图标）
                .setWhen(System.currentTimeMillis())
                .setOngoing(true) //设置为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setContent(notif);
        builder.setSound(null);
        manager.notify(notifyID, builder.build());
    }

    private PendingIntent getPendingIntent(Context ctx, String flag) {
        // A null flag opens MainActivity. Any other flag becomes a broadcast with that action. All
        // three buttons can share request code 0 because their intents differ by action.
        if (flag == null) {
            Intent intent = new Intent(ctx, MainActivity.class);
            return PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            Intent intent = new Intent(flag);
            return PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * Registers the receiver for the three notification buttons, media keys, headset plugging,
     * audio becoming noisy and Bluetooth connection changes.
     */
    private void setBroadCastReceiver() {
        mReceiver = new ServiceReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ServiceReceiver.NOTIFICATION_ITEM_BUTTON_LAST);
        filter.addAction(ServiceReceiver.NOTIFICATION_ITEM_BUTTON_PLAY);
        filter.addAction(ServiceReceiver.NOTIFICATION_ITEM_BUTTON_NEXT);
        //当拔掉耳机等设备
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(ServiceReceiver.RECEIVER_ACTION_HEADSET_PLUG);
        filter.addAction(ServiceReceiver.NOTIFICATION_ITEM_MEDIA_BUTTON);
        //蓝牙断开、连接广播
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        this.registerReceiver(mReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand: ");
        createNotificationChannel();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Set only when focus loss or a ringing call paused active playback, so that regaining focus
     * resumes those pauses and not ones the user chose.
     */
    private boolean isChangeToPause = false;
    private AudioManager ams;

    private void initAudio() {
        ams = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ams.getMode();
        ams.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Any focus change other than a gain, transient or not, pauses while something is playing. A
     * later gain resumes only if that pause came from here or from the call listener.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.d("qcl111", "focusChange----------" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN://获取到焦点
                    if (isChangeToPause) {
                        isChangeToPause = false;
                        playList();
                        Log.e("qcl111#####", "playResume()" + focusChange);
                    }
                    break;

                default:
                    if (isPlaying()) {
                        isChangeToPause = true;
                        pauseList();
                    }
                    break;
            }
        }
    };

    /**
     * 监听电话的类
     */
    private class MyListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            Log.d("qcl111", "state" + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  //空闲状态
                    try {
                        Log.v("myService", "空闲状态");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING://电话响铃状态
                    try {
                        Log.v("myService", "铃响状态");
                        if (isPlaying()) {
                            isChangeToPause = true;
                            pauseList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://接听电话状态
                    try {
                        Log.v("myService", "通话状态");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * An inner class, so it can call the service's playback methods directly. Each handled action
     * maps to a pause, resume, seek or item change.
     */
    public class ServiceReceiver extends BroadcastReceiver {
        public final static String NOTIFICATION_ITEM_BUTTON_LAST = "com.example.notification.ServiceReceiver.last";
        public final static String NOTIFICATION_ITEM_BUTTON_PLAY = "com.example.notification.ServiceReceiver.play";
        public final static String NOTIFICATION_ITEM_BUTTON_NEXT = "com.example.notification.ServiceReceiver.next";

        public final static String NOTIFICATION_ITEM_MEDIA_BUTTON = "android.intent.action.MEDIA_BUTTON";
        public final static String RECEIVER_ACTION_HEADSET_PLUG = "android.intent.action.HEADSET_PLUG";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("##====action", action + "##");
            switch (action) {
                case AudioManager.ACTION_AUDIO_BECOMING_NOISY://立刻禁止音乐，因为用户不能听到
                    pauseList();
                    break;
                case NOTIFICATION_ITEM_BUTTON_LAST:
                    changePlayingTime(-15000, true);
                    break;
                case NOTIFICATION_ITEM_BUTTON_PLAY:
                    if (isPlayingMusic())
                        pauseList();
                    else
                        playList();
                    // Rebuilt at once, so the play/pause icon flips without waiting for the next
                    // tick.
                    sendCustomViewNotification();
                    break;
                case NOTIFICATION_ITEM_BUTTON_NEXT:
                    changePlayingTime(30000, true);
                    break;
                case RECEIVER_ACTION_HEADSET_PLUG:  // 耳机插拔
                    // The "state" extra is 0 when a headset is unplugged and 1 when plugged in.
                    // Only unplugging during playback pauses.
                    if (intent.hasExtra("state")) {
                        if (intent.getIntExtra("state", 0) == 0) {
                            try {
                                if (mMediaPlayer != null && isPlaying()) {
                                    Toast.makeText(context, "耳机已拔出", Toast.LENGTH_SHORT).show();
                                    pauseList();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (intent.getIntExtra("state", 0) == 1) {
                            Toast.makeText(context, "耳机已连接", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case "android.intent.action.NEW_OUTGOING_CALL"://去电
                case TELEPHONY_SERVICE:
                    pauseList();
                    break;
                case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                    // Disconnecting Bluetooth pauses, and connecting resumes through playList,
                    // which may start the first item when none is loaded.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                    if (blueState == BluetoothAdapter.STATE_DISCONNECTED) {//手机和蓝牙断开
                        pauseList();
                    } else if (blueState == BluetoothAdapter.STATE_CONNECTED) {//手机和蓝牙连接
                        playList();
                    }
                    break;
                case NOTIFICATION_ITEM_MEDIA_BUTTON:
                    // Next and previous compute a target from the play mode, and
                    // playMusicFromClick clamps it to a valid index. The headset hook toggles play
                    // and pause.
                    KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (keyEvent == null) {
                        return;
                    }
                    int code = keyEvent.getKeyCode();
                    switch (code) {
                        case KeyEvent.KEYCODE_MEDIA_NEXT://下一首
                            playMusicFromClick(calculatePlayPosition(getPlayPosition(), true));
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS://上一首
                            playMusicFromClick(calculatePlayPosition(getPlayPosition(), false));
                            break;
                        case KeyEvent.KEYCODE_HEADSETHOOK:// 耳机按键：暂停/继续
                            if (isPlayingMusic())
                                pauseList();
                            else
                                playList();
                            break;
                    }
                    break;
            }
        }
    }
}
