/*
 * Keeps app-wide settings and playback state in one private SharedPreferences file named
 * "fm_android", which every method looks up again through the application singleton. Each getter
 * and setter pair shares one string key, and each getter falls back to a fixed default when the
 * key is unset. Setters use apply, so the new value is seen in memory at once and written to disk
 * in the background. Lists are stored as Gson JSON strings and parsed back when read.
 */
package com.obnenia.autofm.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnenia.autofm.app.MainApplication;
import com.obnenia.autofm.bean.MusicBean;

import java.util.ArrayList;
import java.util.List;

public class SPUtils {
    /**
     * Android hands back the same SharedPreferences object for one file name, so repeated lookups
     * here all read and write shared state.
     */
    private static SharedPreferences getAppSp() {
        return MainApplication.getInstance().getSharedPreferences("fm_android", Context.MODE_PRIVATE);
    }

    /**
     * 播放进度
     */
    public static String getPlayTime() {
        // The progress is kept as a string, and an empty string means nothing has been saved.
        return getAppSp().getString("play_duration", "");
    }

    public static void setPlayTime(String playTime) {
        getAppSp().edit().putString("play_duration", playTime).apply();
    }

    /**
     * json token
     */
    public static String getToken() {
        return getAppSp().getString("auth_token", "");
    }

    public static void setToken(String token) {
        getAppSp().edit().putString("auth_token", token).apply();
    }

    /**
     * sleeptime
     */
    public static long getSleepTime() {
        // Returns 0 when no sleep time has been stored.
        return getAppSp().getLong("sleep_time", 0);
    }

    public static void setSleepTime(long sleepTime) {
        getAppSp().edit().putLong("sleep_time", sleepTime).apply();
    }

    /**
     * play type
     */
    public static int getPlayType() {
        // Returns 1006 until setPlayType stores another value.
        return getAppSp().getInt("play_type", 1006);
    }

    public static void setPlayType(int playType) {
        getAppSp().edit().putInt("play_type", playType).apply();
    }

    /**
     * 当前播放列表
     */
    public static void setCurrPlayList(List<MusicBean> musics) {
        String json = new Gson().toJson(musics);
        getAppSp().edit().putString("curr_play_list", json).apply();
    }

    public static ArrayList<MusicBean> getCurrPlayList() {
        String json = getAppSp().getString("curr_play_list", "");
        // When nothing is saved, the empty string makes Gson return null, so callers get null
        // rather than an empty list.
        return new Gson().fromJson(json, new TypeToken<List<MusicBean>>() {
        }.getType());
    }

    /**
     * 当前播放列表索引
     */
    public static void setCurrPlayListPosition(int position) {
        getAppSp().edit().putInt("curr_play_list_position", position).apply();
    }

    public static int getCurrPlayListPosition() {
        // -1 marks that no position was saved, since it can never be a valid list index.
        return getAppSp().getInt("curr_play_list_position", -1);
    }


    /**
     * UserInfo
     */
    public static String getUserInfo() {
        return getAppSp().getString("user_info", "");
    }

    public static void setUserInfo(String userJson) {
        getAppSp().edit().putString("user_info", userJson).apply();
    }

    /**
     * wxUserInfo
     */
    public static String getWXUserInfo() {
        return getAppSp().getString("wx_user_info", "");
    }

    public static void setWXUserInfo(String userJson) {
        getAppSp().edit().putString("wx_user_info", userJson).apply();
    }

    /**
     * 搜索记录
     */
    public static void setSearchHistoryList(List<String> historyList) {
        String json = new Gson().toJson(historyList);
        getAppSp().edit().putString("search_history_tag_list", json).apply();
    }

    public static List<String> getSearchHistoryList() {
        String json = getAppSp().getString("search_history_tag_list", "");
        // As with the play list, this returns null before any history has been saved.
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    /**
     * 阅读秘密
     */
    public static void setReadScret(boolean flag) {
        getAppSp().edit().putBoolean("readScret", flag).apply();
    }

    public static boolean getReadScret() {
        return getAppSp().getBoolean("readScret", false);
    }

    /**
     * 清除SP
     */
    public static void clear() {
        // Removes every key in the file, including the token, user info, play list, position and
        // search history.
        getAppSp().edit().clear().apply();
    }
}
