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
import butterknife.OnClick;

import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.SearchActivity;
import com.obnenia.autofm.adapter.SearchResultFmAdapter;
import com.obnenia.autofm.adapter.SearchResultMusicAdapter;
import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.bean.MusicBean;
import com.obnenia.autofm.interfaces.IPlayerStatusChangeListener;
import com.obnenia.autofm.interfaces.IServiceDataTrans;

import java.util.ArrayList;
import java.util.List;

/**
 * The "all" search tab. It shows the FM and music results side by side, and its two links jump to
 * the full tabs.
 */
public class SearchAllFragment extends Fragment implements IPlayerStatusChangeListener {

    @BindView(R.id.lv_content_fm)
    ListView lv_content_fm;
    @BindView(R.id.lv_content_music)
    ListView lv_content_music;
    @BindView(R.id.ll_fm_root)
    LinearLayout ll_fm_root;
    @BindView(R.id.ll_music_root)
    LinearLayout ll_music_root;
    @BindView(R.id.ll_go_all_music)
    LinearLayout ll_go_all_music;
    @BindView(R.id.ll_go_all_fm)
    LinearLayout ll_go_all_fm;

    private IServiceDataTrans iServiceDataTrans;

    private View view;

    SearchResultFmAdapter adapter;
    SearchResultMusicAdapter adapter2;
    List<FMBean> list1 = new ArrayList<>();
    List<MusicBean> list2 = new ArrayList<>();

    boolean isView = false;

    /**
     * getActivity() is still null while the constructor runs, so mActivity stays null here. It
     * gets filled in later in setUserVisibleHint.
     */
    public SearchAllFragment() {
        if (mActivity == null)   {
            mActivity = (SearchActivity)getActivity();
        }
    }

    @SuppressLint("ValidFragment")
    public SearchAllFragment(SearchActivity mA) {
        mActivity = mA;
    }

    SearchActivity mActivity;

    /**
     * Tab index 1 is the FM results and 2 is the music results in SearchActivity.
     */
    @OnClick({R.id.ll_go_all_music, R.id.ll_go_all_fm})
    public void clickFun(View v)    {
        switch (v.getId())  {
            case R.id.ll_go_all_music:
                if (mActivity != null)   {
                    mActivity.setTabPosition(2);
                }
                break;

            case R.id.ll_go_all_fm:
                if (mActivity != null)   {
                    mActivity.setTabPosition(1);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view that was already inflated, so bind and initView run only once per
        // instance.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_search_all, container, false);
        ButterKnife.bind(this, view);
        initView();
        // Set last, so setUserVisibleHint does not touch the bound views before they exist.
        isView = true;
        return view;
    }

    private void initView() {
        adapter = new SearchResultFmAdapter(mActivity, list1);
        adapter2 = new SearchResultMusicAdapter(mActivity, list2);
        adapter2.setClickListener(new SearchResultMusicAdapter.ISetItemOnClickListener() {
            @Override
            public void setItemClickListener(MusicBean bean, boolean action) {
                // action is passed through to the activity unchanged.
                mActivity.openPlayerDialog(bean, action);
            }
        });
        lv_content_fm.setAdapter(adapter);
        lv_content_music.setAdapter(adapter2);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isView)   {
            Log.d("#####setUserVisibleHint", "----all");
            if (mActivity == null)   {
                mActivity = (SearchActivity)getActivity();
            }
            initDatas(mActivity.getListFm(), mActivity.getListMusic(), mActivity.getKeywords());
        }
    }

    /**
     * Copies into list1/list2 rather than keeping the caller's lists, because the adapters built
     * in initView hold those list instances. An empty list hides the whole section.
     */
    public void initDatas(List<FMBean> listFm, List<MusicBean> listMusic, String keywords) {

        list1.clear();
        list1.addAll(listFm);
        if (adapter == null) {
            adapter = new SearchResultFmAdapter(mActivity, listFm);
        }
        if (list1.size() < 1) {
            //空布局
            ll_fm_root.setVisibility(View.GONE);
        } else {
            ll_fm_root.setVisibility(View.VISIBLE);
            adapter.setKeyword(keywords);
        }

        list2.clear();
        list2.addAll(listMusic);
        if (adapter2 == null) {
            adapter2 = new SearchResultMusicAdapter(mActivity, listMusic);
        }
        if (list2.size() < 1) {
            //空布局
            ll_music_root.setVisibility(View.GONE);
        } else {
            // 0 means no track is marked as playing in the list.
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
            ll_music_root.setVisibility(View.VISIBLE);
            adapter2.setKeyword(keywords, playEntryId);

        }
    }

    @Override
    public void onMusicStart(MusicBean pBean) {
        if (adapter2 != null && isView)   {
            adapter2.setKeyword(mActivity.getKeywords(), pBean.getpId());
        }
    }

    @Override
    public void onPlayerStop() {
        if (adapter2 != null && isView)   {
            adapter2.setKeyword(mActivity.getKeywords(), 0);
        }
    }
}
