/*
 * Lists music search results from SearchActivity in one ListView, with an empty view when there
 * are none. Data is loaded as soon as the view is first built and again each time the page becomes
 * visible; every load copies the activity's list into the fragment-owned list the adapter wraps
 * and, when there are results, passes the keywords plus the currently playing track's pId. Item
 * taps go through this fragment to the activity's player dialog, and player callbacks refresh the
 * playing id.
 */
package com.obnenia.autofm.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.SearchActivity;
import com.obnenia.autofm.adapter.SearchResultMusicAdapter;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IPlayerStatusChangeListener;
import com.obnenia.autofm.interfaces.IServiceDataTrans;

import java.util.ArrayList;
import java.util.List;

public class SearchMusicFragment extends Fragment implements SearchResultMusicAdapter.ISetItemOnClickListener, IPlayerStatusChangeListener {

    @BindView(R.id.lv_content)
    ListView lv_content;

    @BindView(R.id.ll_fm_empty)
    LinearLayout ll_fm_empty;

    private IServiceDataTrans iServiceDataTrans;

    private View view;

    SearchResultMusicAdapter adapter;
    /**
     * The adapter keeps this instance, so loads change its contents instead of replacing it.
     */
    List<MusicBean> list = new ArrayList<>();

    boolean isView = false;

    public SearchMusicFragment() {
        // getActivity() is null before attachment; onCreateView and setUserVisibleHint look it up
        // again.
        if (mActivity == null)   {
            mActivity = (SearchActivity)getActivity();
        }
    }

    @SuppressLint("ValidFragment")
    public SearchMusicFragment(SearchActivity activity) {
        mActivity = activity;
    }

    SearchActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_search_result_music, container, false);
        ButterKnife.bind(this, view);
        initView();
        isView = true;
        // Data is loaded here as well, so the list is filled on first display without waiting for
        // a visibility change.
        if (mActivity == null)   {
            mActivity = (SearchActivity)getActivity();
        }
        initDatas(mActivity.getListMusic(), mActivity.getKeywords());
        return view;
    }

    private void initView() {
        if (adapter == null) {
            createAdapter();
        }
        lv_content.setAdapter(adapter);
    }

    private void createAdapter() {
        adapter = new SearchResultMusicAdapter(mActivity, list);
        adapter.setClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only after the view exists, since initDatas touches lv_content.
        if (isVisibleToUser && isView)   {
            Log.d("#####setUserVisibleHint", "----music");
            if (mActivity == null)   {
                mActivity = (SearchActivity)getActivity();
            }
            initDatas(mActivity.getListMusic(), mActivity.getKeywords());
        }
    }

    /**
     * Needs the view bound: an empty listMusic sets ll_fm_empty as the ListView's empty view,
     * which ListView then shows while the adapter has no items.
     */
    public void initDatas(List<MusicBean> listMusic, String keywords) {
        list.clear();
        list.addAll(listMusic);
        if (adapter == null) {
            createAdapter();
        }

        // Stays 0 unless the service reports music playing and returns a current bean.
        long playEntryId = 0;
        if (iServiceDataTrans == null)   {
            iServiceDataTrans = mActivity.getmServiceDataTrans();
        }
        if (iServiceDataTrans != null)   {
            if (iServiceDataTrans.isPlayingMusic())   {
                MusicBean bean = iServiceDataTrans.getCurrPlayingMusic();
                if (bean != null)   {
                    playEntryId = bean.getpId();
                }
            }
        }

        if (list.size() < 1) {
            //空布局
            lv_content.setEmptyView(ll_fm_empty);
        } else {
            // Skipped for an empty list, so the adapter is only refreshed through setKeyword when
            // there are results.
            adapter.setKeyword(keywords, playEntryId);
        }
    }

    @Override
    public void setItemClickListener(MusicBean bean, boolean action) {
        mActivity.openPlayerDialog(bean, action);
    }

    @Override
    public void onMusicStart(MusicBean pBean) {
        if (adapter != null && isView)   {
            adapter.setKeyword(mActivity.getKeywords(), pBean.getpId());
        }
    }

    @Override
    public void onPlayerStop() {
        if (adapter != null && isView)   {
            adapter.setKeyword(mActivity.getKeywords(), 0);
        }
    }
}
