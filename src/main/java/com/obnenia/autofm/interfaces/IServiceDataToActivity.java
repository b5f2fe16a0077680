package com.obnenia.autofm.interfaces;

import com.obnenia.autofm.bean.MusicBean;

/**
 * 播放器内部信息存储工具类的变量、方法传递接口
 * 播放器内部存储变量、状态
 *
 * @see com.obnenia.autofm.interfaces.IServiceDataTrans
 * 通过IPlayerStatusChangeListener传输回调消息
 * 通过该接口传递播放信息
 */
public interface IServiceDataToActivity {
    //更新播放进度的秒数
    void sendCurrPlayingPosition(int millisecond);

    //播放完成，发送该消息刷新播放界面
    void sendCompleteMsgToRefreshPop(int position);

    //播放时缓冲改变
    void bufferingUpdate(int percent);

    //当activity出现时，调用该方法，更新播放状态
    void refreshPlayPauseAnimation(boolean isPause);

    //播放新音乐
    void newPlayingMusic(MusicBean musicBean);
}
