/*
 * Converts single JSON objects from the server into new bean instances, with one static factory
 * each for music items, FM channels, albums, orders and comments. Every field is read with
 * org.json's optX accessors, so absent keys give defaults instead of exceptions. Integer flags
 * become booleans by comparing with 1. The methods share no state and can be called in any order.
 */
package com.obnenia.autofm.tools;

import com.obnenia.autofm.bean.AlbumBean;
import com.obnenia.autofm.bean.CommentBean;
import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.bean.OrderBean;

import org.json.JSONObject;

/**
 * Builds the beans from the server's JSON objects (field names as the server sends them). Missing
 * fields give empty text, 0 or false.
 */
public class DataInitTool {

    public static MusicBean initMusicWithJson(JSONObject json) {
        MusicBean bean = new MusicBean();
        bean.setpId(json.optLong("id"));
        bean.setMusicName(json.optString("title"));
        bean.setFMName(json.optString("cast_name"));
        bean.setMusicFilePath(json.optString("audio_url"));
        bean.setMusicAlbumPicUrl(json.optString("image"));
        bean.setImage_w(json.optString("image_w"));
        // Only the exact value 1 gives true, so a missing flag or any other number means false;
        // the other flags below follow the same rule.
        bean.setShowTag(json.optInt("show_tag") == 1);
        // duration is in seconds, musicTime in milliseconds
        bean.setMusicTime(json.optInt("duration") * 1000);
        bean.setMusicPlayTimes(json.optInt("play_count"));
        bean.setComments_num(json.optString("comments_num"));
        bean.setDec(json.optString("desc"));
        bean.setLove(json.optInt("is_like") == 1);
        bean.setVip(json.optInt("is_vip") == 1);
        bean.setUpdateTime(json.optString("updatetime"));
        // The number is stored as its decimal text, so a missing createtime becomes "0" rather
        // than an empty string.
        bean.setCreateTime(json.optLong("createtime") + "");
        return bean;
    }

    public static FMBean initFMWithJson(JSONObject json) {
        FMBean bean = new FMBean();
        // The id is read as an int here, while music ids are read with optLong.
        bean.setId(json.optInt("id"));
        bean.setTitle(json.optString("name"));
        bean.setDesc(json.optString("desc"));
        bean.setPic(json.optString("image"));
        bean.setItemCount(json.optInt("items_count"));
        bean.setVip(json.optInt("is_vip") == 1);
        bean.setTag1(json.optString("tag1"));
        bean.setTag2(json.optString("tag2"));
        return bean;
    }

    public static AlbumBean initAlbumWithJson(JSONObject json) {
        AlbumBean bean = new AlbumBean();
        bean.setId(json.optInt("id"));
        bean.setName(json.optString("name"));
        bean.setImage(json.optString("image"));
        bean.setLink(json.optString("link"));
        bean.setData_type(json.optString("data_type"));
        return bean;
    }

    public static OrderBean initOrderWithJson(JSONObject json) {
        OrderBean bean = new OrderBean();
        bean.setId(json.optInt("id"));
        bean.setContent(json.optString("content"));
        bean.setExpiryDateStart(json.optString("expiry_date_start"));
        bean.setExpiryDateEnd(json.optString("expiry_date_end"));
        // pay_time is epoch seconds; an unpaid order (0) shows no time
        long payTime = json.optLong("pay_time");
        // The value is multiplied by 1000 because getDateToString takes milliseconds; a negative
        // value also gives an empty time.
        bean.setPayTime(payTime > 0 ? DateUtil.getDateToString(payTime * 1000, "yyyy-MM-dd HH:mm") : "");
        bean.setMoney(json.optString("money"));
        bean.setPayWay(json.optString("pay_way"));
        bean.setStatusText(json.optString("status_text"));
        bean.setVipNums(json.optInt("vip_nums"));
        return bean;
    }

    public static CommentBean initCommentWithJson(JSONObject json) {
        CommentBean bean = new CommentBean();
        bean.setId(json.optInt("id"));
        bean.setUser_nick(json.optString("user_nick"));
        bean.setUser_avatar(json.optString("user_avatar"));
        bean.setContent(json.optString("content"));
        bean.setLike(json.optInt("is_like") == 1);
        bean.setFavorite_num(json.optInt("favorite_num"));
        bean.setComments_num(json.optInt("comments_num"));
        bean.setCreatetime(json.optLong("createtime"));
        bean.setCreatetime_text(json.optString("createtime_text"));
        // A missing replay_id gives 0, and the reply nick and content then fall back to empty
        // text.
        bean.setReplay_id(json.optInt("replay_id"));
        bean.setReplay_nick(json.optString("replay_nick"));
        bean.setReplay_content(json.optString("replay_content"));
        return bean;
    }
}
