/*
 * Contract between the playback service and its callers, covering play-state and playlist queries,
 * play, pause and seek commands, and setters for order type, list name, playing FM id and the
 * status listener that receives start and stop callbacks.
 */
package com.obnenia.autofm.interfaces;

import com.obnenia.autofm.bean.MusicBean;

import java.util.ArrayList;

/**
 * 播放器内部信息存储工具类的变量、方法传递接口
 * 播放器内部存储变量、状态
 */
public interface IServiceDataTrans {

    /**
     * 播放器是否在播放音乐
     */
    boolean isPlayingMusic();

    /**
     * 开始播放列表中该位置的音乐
     *
     * @param position 列表中的位置
     */
    void playList(int position);

    void playList();

    void pauseList();

    MusicBean getCurrPlayingMusic();

    /**
     * Swaps the service's play list; position is passed through as given.
     */
    void replaceBackStageMusicList(ArrayList<MusicBean> musicBeanList, int position);

    /**
     * 更新进度条
     *
     * @param millisecond 时间，毫秒级
     */
    void changePlayingTime(long millisecond, boolean isChange);

    /**
     * Int overload of changePlayingTime, taking no isChange flag.
     */
    void changePlayingTime(int millisecond);

    /**
     * Registers the listener whose onMusicStart and onPlayerStop carry status changes; paired with
     * getPlayerStatusInterface.
     */
    void setPlayerStatusInterface(IPlayerStatusChangeListener statusInterface);

    /**
     * 设置播放器播放顺序
     *
     * @param order 播放顺序
     */
    void setListOrderType(int order);

    /**
     * 获取当前播放列表种类
     */
    int getListOrderType();

    /**
     * 设置播放列表种类
     */
    void setListName(String name);

    /**
     * 获取当前播放列表种类
     */
    String getListName();

    //获取下一首播放
    String getListNextName();

    int getSecondProgress();

    int getMusicPlayTimeStamp();

    void initServicePlayList(ArrayList<MusicBean> initPlayList);

    /**
     * Looks up an int index from a long music id.
     */
    int getPlayingIndexByMusicId(long musicId);

    boolean hasPlayingMusic();

    /**
     * 播放列表中该位置的音乐
     * @param index 列表中的位置
     */
    void playMusicFromClick(int index);

    ArrayList<MusicBean> getPlayList();

    int getPlayPosition();

    IPlayerStatusChangeListener getPlayerStatusInterface();

    void updateMusicItem(MusicBean nextMusic);

    /**
     * Overload of updateMusicItem that adds an isRefreshPop flag.
     */
    void updateMusicItem(MusicBean nextMusic, boolean isRefreshPop);

    String getPlayingFMId();

    void setPlayingFMId(String playingFMId);

    void setPlayingMusic(MusicBean nextMusic);
}
