/*
 * A Serializable data holder for one programme: names, file path, album art, length, play count,
 * comment count, flags and two time fields. The only derived value is getMusicTimeStr, which hands
 * musicTime to DateUtil.getMinuteString. The play count feeds MusicSongListItemAdapter's "次播放"
 * text, and comments_num is a String, the form BaseTool.getCommentsNum accepts.
 */
package com.obnenia.autofm.bean;

import com.obnenia.autofm.tools.DateUtil;

import java.io.Serializable;

/**
 * One programme (server "item"); the play list is kept in SPUtils as Gson JSON of these.
 */
public class MusicBean implements Serializable {

    /**
     * A Long wrapper, so it is null until set, and a caller that unboxes getpId() to long would
     * throw on null.
     */
    private Long pId;
    private String musicName;
    private String FMName;
    private String musicFilePath;
    private String musicAlbumPicUrl;
    private String image_w;
    /**
     * A flag with no logic here; false unless set.
     */
    private boolean showTag;
    // milliseconds
    private int musicTime;
    private int musicPlayTimes;
    /**
     * Kept as text; BaseTool.getCommentsNum turns "12345" into "1.2万" and returns smaller or
     * non-numeric values unchanged.
     */
    private String comments_num;
    private String dec;
    private boolean love;
    private boolean vip;
    // readable date
    private String updateTime;
    // epoch seconds
    private String createTime;

    public Long getpId() {
        return pId;
    }

    public void setpId(Long pId) {
        this.pId = pId;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getFMName() {
        return FMName;
    }

    public void setFMName(String FMName) {
        this.FMName = FMName;
    }

    public String getMusicFilePath() {
        return musicFilePath;
    }

    public void setMusicFilePath(String musicFilePath) {
        this.musicFilePath = musicFilePath;
    }

    public String getMusicAlbumPicUrl() {
        return musicAlbumPicUrl;
    }

    public void setMusicAlbumPicUrl(String musicAlbumPicUrl) {
        this.musicAlbumPicUrl = musicAlbumPicUrl;
    }

    public String getImage_w() {
        return image_w;
    }

    public void setImage_w(String image_w) {
        this.image_w = image_w;
    }

    public boolean isShowTag() {
        return showTag;
    }

    public void setShowTag(boolean showTag) {
        this.showTag = showTag;
    }

    public int getMusicTime() {
        return musicTime;
    }

    public void setMusicTime(int musicTime) {
        this.musicTime = musicTime;
    }

    /**
     * The length as "mm:ss".
     */
    public String getMusicTimeStr() {
        // At the musicTime field's unit of milliseconds, 125000 is 2 minutes 5 seconds in mm:ss
        // form.
        return DateUtil.getMinuteString(musicTime);
    }

    public int getMusicPlayTimes() {
        return musicPlayTimes;
    }

    public void setMusicPlayTimes(int musicPlayTimes) {
        this.musicPlayTimes = musicPlayTimes;
    }

    public String getComments_num() {
        return comments_num;
    }

    public void setComments_num(String comments_num) {
        this.comments_num = comments_num;
    }

    public String getDec() {
        return dec;
    }

    public void setDec(String dec) {
        this.dec = dec;
    }

    public boolean isLove() {
        return love;
    }

    public void setLove(boolean love) {
        this.love = love;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
