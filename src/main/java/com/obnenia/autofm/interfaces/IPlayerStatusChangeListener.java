/*
 * Callback pair reporting either a track starting, with its MusicBean, or playback stopping.
 */
package com.obnenia.autofm.interfaces;

import com.obnenia.autofm.bean.MusicBean;

/**
 * 播放状态改变监听器
 * 当其实现类，通过重写onMusicStart、onPlayerStop方法，接收到播放器播放状态更新时，同步进行UI的更新。
 */
public interface IPlayerStatusChangeListener {

    void onMusicStart(MusicBean music);

    void onPlayerStop();

}
