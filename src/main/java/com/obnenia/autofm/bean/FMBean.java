/*
 * A Serializable data holder for one station: id, title, desc, pic, item count, and vip and tag
 * fields. vip, tag1 and tag2 have setters only, so this class offers no way to read them back.
 * Everything else is a plain getter and setter without checks.
 */
package com.obnenia.autofm.bean;

import java.io.Serializable;

/**
 * One station (server "station").
 */
public class FMBean implements Serializable {

    private int id;
    private String title;
    private String desc;
    private String pic;
    /**
     * An int count, 0 when never set.
     */
    private int itemCount;
    private boolean vip;
    private String tag1;
    private String tag2;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }
}
