/*
 * Single-method callback that passes an int position for the playing music.
 */
package com.obnenia.autofm.interfaces;

/**
 * MusicSongPop通过实现该接口，使PlayPop可以在音乐列表弹出时，更新音乐列表
 */
public interface IMusicSongPopToPlayPop {
    void setPlayMusicPosition(int position);
}
