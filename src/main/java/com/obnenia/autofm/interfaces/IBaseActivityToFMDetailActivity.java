package com.obnenia.autofm.interfaces;

/**
 * 在BaseActivity显示前一首、后一本播放音乐时，调用来改变正在播放的歌曲播放进度条
 */
public interface IBaseActivityToFMDetailActivity {
    /**
     * 显示前一首、后一首播放音乐时，调用该方法，将seekBar的进度置为0
     */
    void changeMusicPausePosition();

    /**
     * 显示前一首、后一首播放音乐时，播显示播放音乐
     */
    void changeMusicPosition(int position);
}
