package com.obnenia.autofm.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with tab titles. The old behaviour is kept on purpose: the pages are told
 * setUserVisibleHint, which is where the search fragments load.
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;
    private List<String> titles;

    /**
     * The one-argument constructor is deprecated. It keeps the setUserVisibleHint behaviour
     * described above; moving to the behaviour-taking constructor would stop the search fragments
     * from loading.
     */
    @SuppressWarnings("deprecation")
    public FragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as fragments, because getCount only follows
        // fragments.
        return titles.get(position);
    }
}
