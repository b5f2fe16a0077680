/*
 * Callback contract for resetting the seek bar and showing a new track position.
 */
package com.obnenia.autofm.interfaces;

public interface IBaseActivityToMainActivity {
    /**
     * 显示前一首、后一首播放音乐时，调用该方法，将seekBar的进度置为0
     */
    void changeMusicPausePosition();

    /**
     * 显示前一首、后一首播放音乐时，播显示播放音乐
     */
    void changeMusicPosition(int position);
}
