/*
 * A LitePal model for one row of listening history. LitePalSupport gives it save, update and
 * delete, and the fields are the stored columns. The saved position and the total length together
 * give the share played, for example 30000 of 120000 is a quarter through. updateTime and vip have
 * setters only.
 */
package com.obnenia.autofm.db;

import org.litepal.crud.LitePalSupport;

/**
 * One row of listening history (LitePal model): mid is the programme id, progress and
 * progressTotal are milliseconds, updateTime is epoch milliseconds.
 */
public class PlayLogDao extends LitePalSupport {

    /**
     * There is no setter; LitePal fills the id when the row is saved.
     */
    private long id;
    private long mid;
    private String title;
    private String subTitle;
    private String url;
    private String img;
    /**
     * A listening position like this is meaningful only alongside progressTotal, in the same unit.
     */
    private long progress;
    private long progressTotal;
    private long updateTime;
    private boolean vip;

    public long getId() {
        return id;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getProgressTotal() {
        return progressTotal;
    }

    public void setProgressTotal(long progressTotal) {
        this.progressTotal = progressTotal;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
