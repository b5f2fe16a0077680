/*
 * Pages a fixed list of views through MultiplePagerAdapter: instantiateItem adds the view for a
 * position to the container and returns that view as the page key, destroyItem removes it, and
 * isViewFromObject matches the two by identity.
 */
package com.obnenia.autofm.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.obnenia.autofm.tools.MultiplePagerAdapter;

import java.util.List;

public class MyAlbumAdapter extends MultiplePagerAdapter {

    private List<View> list_view;

    public MyAlbumAdapter(List<View> list) {
        this.list_view = list;
    }

    //获取页卡总数
    @Override
    public int getCount() {
        return list_view.size();
    }

    //参数1：存放页卡的容器布局。参数2：当前页卡数。返回值：将当前页卡返回，携带着数据，用于 isViewFromObject进行比较，用于判断View与Object是否属于对应关系
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo wraps positions onto the list: with 3 views, position 4 uses view 1.
        container.addView(list_view.get(position % list_view.size()));
        return list_view.get(position % list_view.size()); //返回页卡
    }

    //销毁当前页卡
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(list_view.get(position % list_view.size()));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the view itself, so identity is enough.
        return arg0 == arg1;
    }

}
