package com.obnenia.autofm.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Each item shows at 90% width so the next page peeks in. instantiateItem returns null, and this
 * no-argument constructor leaves mList null, so getCount would throw with it.
 */
public class MultiplePagerAdapter extends PagerAdapter {
    private List<Integer> mList;
    private LayoutInflater layoutInflater;

    public MultiplePagerAdapter(Context context, List<Integer> list) {
        mList = list;
        layoutInflater = LayoutInflater.from(context);
    }

    public MultiplePagerAdapter() {
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Item objects are the page views themselves.
        return view == object;
    }


    @Override
    public float getPageWidth(int position){
        return 0.9f;}
}
