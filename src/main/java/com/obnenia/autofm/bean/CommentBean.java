/*
 * A Serializable data holder for one comment or reply, with no logic of its own. The setters store
 * values unchecked. The counts are ints and the like state is a boolean. The time is kept twice,
 * as createtime and as createtime_text, and nothing here derives one from the other.
 */
package com.obnenia.autofm.bean;

import java.io.Serializable;

/**
 * One comment or reply (server "comment"); createtime is epoch seconds.
 */
public class CommentBean implements Serializable {

    private int id;
    private String user_nick;
    private String user_avatar;
    private String content;
    /**
     * A plain boolean, false unless set.
     */
    private boolean like;
    private int favorite_num;
    private int comments_num;
    private long createtime;
    /**
     * Set on its own; it is not computed from createtime.
     */
    private String createtime_text;
    /**
     * replay_id, replay_nick and replay_content are three independent fields; nothing in this
     * class ties them to id or keeps them consistent with each other.
     */
    private int replay_id;
    private String replay_nick;
    private String replay_content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser_nick() {
        return user_nick;
    }

    public void setUser_nick(String user_nick) {
        this.user_nick = user_nick;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getFavorite_num() {
        return favorite_num;
    }

    public void setFavorite_num(int favorite_num) {
        this.favorite_num = favorite_num;
    }

    public int getComments_num() {
        return comments_num;
    }

    public void setComments_num(int comments_num) {
        this.comments_num = comments_num;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public String getCreatetime_text() {
        return createtime_text;
    }

    public void setCreatetime_text(String createtime_text) {
        this.createtime_text = createtime_text;
    }

    public int getReplay_id() {
        return replay_id;
    }

    public void setReplay_id(int replay_id) {
        this.replay_id = replay_id;
    }

    public String getReplay_nick() {
        return replay_nick;
    }

    public void setReplay_nick(String replay_nick) {
        this.replay_nick = replay_nick;
    }

    public String getReplay_content() {
        return replay_content;
    }

    public void setReplay_content(String replay_content) {
        this.replay_content = replay_content;
    }
}
