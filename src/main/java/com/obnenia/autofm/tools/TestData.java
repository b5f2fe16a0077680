/*
 * Builds fixed sample data in memory for music tracks, FM items and order records, with every
 * value written into the code. Each method creates new beans and returns a new ArrayList on each
 * call, and nothing is read from storage or the network.
 */
package com.obnenia.autofm.tools;

import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

/*
description:  测试数据
*/

public class TestData {

    public static List<MusicBean> getMusics() {
        List<MusicBean> list = new ArrayList<>();

        MusicBean musicBean = new MusicBean();
        musicBean.setMusicFilePath("https://res001.geekbang.org/media/audio/b2/ff/b25ee095c38ce623ce3e4453c71bbfff/ld/ld.m3u8");
        musicBean.setpId(1L);
        musicBean.setMusicName("test");
        musicBean.setMusicTime(310000);

        MusicBean musicBean2 = new MusicBean();
        // Both tracks share the same file path and length and differ only in id and name.
        musicBean2.setMusicFilePath("https://res001.geekbang.org/media/audio/b2/ff/b25ee095c38ce623ce3e4453c71bbfff/ld/ld.m3u8");
        musicBean2.setpId(2L);
        musicBean2.setMusicName("天下无双");
        musicBean2.setMusicTime(310000);

        // The list keeps insertion order, so the track with id 1 comes before the track with id 2.
        list.add(musicBean);
        list.add(musicBean2);
        return list;
    }

    public static List<FMBean> getFMBeans() {
        List<FMBean> list = new ArrayList<>();

        FMBean fmBean = new FMBean();
        fmBean.setId(1);
        // Only the first item is marked VIP, so the sample covers both VIP and non-VIP entries.
        fmBean.setVip(true);
        fmBean.setPic("http://file02.16sucai.com/d/file/2015/0408/779334da99e40adb587d0ba715eca102.jpg");
        fmBean.setTag1("我是第一个");

        FMBean fmBean2 = new FMBean();
        fmBean2.setId(2);
        fmBean2.setVip(false);
        fmBean2.setPic("http://file02.16sucai.com/d/file/2015/0408/779334da99e40adb587d0ba715eca102.jpg");
        fmBean2.setTag1("我是第er个");

        FMBean fmBean3 = new FMBean();
        fmBean3.setId(3);
        fmBean3.setVip(false);
        fmBean3.setPic("http://file02.16sucai.com/d/file/2015/0408/779334da99e40adb587d0ba715eca102.jpg");
        fmBean3.setTag1("我是第3个");
        // Only the third item sets tag2, and the other two leave it at the bean's default.
        fmBean3.setTag2("我是第3个123");

        list.add(fmBean);
        list.add(fmBean2);
        list.add(fmBean3);
        return list;
    }

    public static List<OrderBean> getOrderBeans() {
        List<OrderBean> list = new ArrayList<>();

        OrderBean entity = new OrderBean();
        entity.setId(1);
        entity.setContent("购买时长：3个月");
        entity.setExpiryDateEnd("20109-12-31");
        entity.setExpiryDateStart("20109-12-31");
        entity.setPayTime("2019.12.14");
        entity.setMoney("93.00");
        entity.setPayWay("微信");

        // One OrderBean instance is added 14 times (5 + 5 + 4), so the list has 14 entries that
        // are all the same object, and a change to any entry shows in every one.
        list.add(entity);list.add(entity);list.add(entity);list.add(entity);list.add(entity);
        list.add(entity);list.add(entity);list.add(entity);list.add(entity);list.add(entity);
        list.add(entity);list.add(entity);list.add(entity);list.add(entity);

        return list;
    }
}
