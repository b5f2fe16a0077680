/*
 * Lists FM search results from SearchActivity in one ListView with an empty-state view. The view
 * is built once and reused; after that, every time the page becomes visible initDatas copies the
 * activity's FM list into the fragment-owned list the adapter wraps and passes the keywords to the
 * adapter.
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
import com.obnenia.autofm.adapter.SearchResultFmAdapter;
import com.obnenia.autofm.bean.FMBean;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment {

    @BindView(R.id.lv_content)
    ListView lv_content;

    @BindView(R.id.ll_fm_empty)
    LinearLayout ll_fm_empty;

    private View view;

    SearchResultFmAdapter adapter;
    List<FMBean> list = new ArrayList<>();

    boolean isView = false;

    public SearchResultFragment() {
        // getActivity() is null before attachment, so setUserVisibleHint fetches the activity
        // again when needed.
        if (mActivity == null)   {
            mActivity = (SearchActivity)getActivity();
        }
    }

    @SuppressLint("ValidFragment")
    public SearchResultFragment(SearchActivity activity) {
        mActivity = activity;
    }

    SearchActivity mActivity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse keeps one set of bindings and one adapter for the fragment's lifetime.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_search_result, container, false);
        ButterKnife.bind(this, view);
        initView();
        // No data load here; the list stays empty until the first visibility change after
        // creation.
        isView = true;
        return view;
    }

    private void initView() {
        if (adapter == null) {
            adapter = new SearchResultFmAdapter(mActivity, list);
        }
        lv_content.setAdapter(adapter);
    }

    /**
     * Must run with the view bound, since an empty listFm installs ll_fm_empty as the ListView's
     * empty view; with results, only the keywords are pushed to the adapter.
     */
    public void initDatas(List<FMBean> listFm, String keywords) {
        list.clear();
        list.addAll(listFm);
        if (adapter == null) {
            adapter = new SearchResultFmAdapter(mActivity, listFm);
        }
        if (list.size() < 1) {
            //空布局
            lv_content.setEmptyView(ll_fm_empty);
        } else {
            adapter.setKeyword(keywords);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isView keeps this from running before binding.
        if (isVisibleToUser && isView)   {
            Log.d("#####setUserVisibleHint", "----fm");
            if (mActivity == null)   {
                mActivity = (SearchActivity)getActivity();
            }
            initDatas(mActivity.getListFm(), mActivity.getKeywords());
        }
    }
}
