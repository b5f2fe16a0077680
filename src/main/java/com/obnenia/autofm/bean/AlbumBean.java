/*
 * A Serializable data holder for one album, so it can go into an Intent or Bundle as a whole. It
 * stores id, name, image, link and data_type. The getters and setters store and return values as
 * given, with no checks or defaults beyond Java's null and 0.
 */
package com.obnenia.autofm.bean;

import java.io.Serializable;

/**
 * One album (server "album"); data_type is "normal" or "vip_reward".
 */
public class AlbumBean implements Serializable {

    private int id;
    private String name;
    private String image;
    private String link;
    private String data_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }
}
