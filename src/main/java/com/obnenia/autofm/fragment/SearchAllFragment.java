/*
 * Shows combined search results as an FM section and a music section, each a ListView over a
 * fragment-owned list that initDatas refills from the SearchActivity's current results. The view
 * is inflated and bound once and then reused, and isView gates the visibility refresh and the
 * player callbacks until that has happened. When the music list is non-empty, the currently
 * playing track's pId is passed to the music adapter along with the keywords, and the player
 * callbacks update that id as playback starts and stops. The "all" rows switch the activity's
 * tabs.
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

    /**
     * Fetched from the activity on first need in initDatas and kept afterwards.
     */
    private IServiceDataTrans iServiceDataTrans;

    private View view;

    SearchResultFmAdapter fmAdapter;
    SearchResultMusicAdapter musicAdapter;
    List<FMBean> fmList = new ArrayList<>();
    List<MusicBean> musicList = new ArrayList<>();

    /**
     * True once onCreateView has bound views and built adapters; callbacks and visibility
     * refreshes do nothing before that.
     */
    boolean isView = false;

    public SearchAllFragment() {
        // getActivity() returns null before the fragment is attached, so mActivity is taken again
        // in setUserVisibleHint when it is still null.
        if (mActivity == null)   {
            mActivity = (SearchActivity)getActivity();
        }
    }

    @SuppressLint("ValidFragment")
    public SearchAllFragment(SearchActivity activity) {
        mActivity = activity;
    }

    SearchActivity mActivity;

    @OnClick({R.id.ll_go_all_music, R.id.ll_go_all_fm})
    public void clickFun(View v)    {
        // The music row selects tab 2 and the FM row tab 1 of the activity; nothing happens
        // without an activity.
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
        // Returning the cached view keeps the same bindings, adapters and lists across repeated
        // view creation.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_search_all, container, false);
        ButterKnife.bind(this, view);
        initView();
        isView = true;
        return view;
    }

    private void initView() {
        fmAdapter = new SearchResultFmAdapter(mActivity, fmList);
        musicAdapter = new SearchResultMusicAdapter(mActivity, musicList);
        // Item taps in the music list go to the activity's player dialog with the bean and the
        // action flag.
        musicAdapter.setClickListener(new SearchResultMusicAdapter.ISetItemOnClickListener() {
            @Override
            public void setItemClickListener(MusicBean bean, boolean action) {
                mActivity.openPlayerDialog(bean, action);
            }
        });
        lv_content_fm.setAdapter(fmAdapter);
        lv_content_music.setAdapter(musicAdapter);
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
     * Copies into fmList/musicList rather than keeping the caller's lists, because the adapters
     * built in initView hold those list instances. An empty list hides the whole section.
     */
    public void initDatas(List<FMBean> listFm, List<MusicBean> listMusic, String keywords) {

        fmList.clear();
        fmList.addAll(listFm);
        // Fallback only if initView has not run; it is built over listFm itself.
        if (fmAdapter == null) {
            fmAdapter = new SearchResultFmAdapter(mActivity, listFm);
        }
        if (fmList.size() < 1) {
            //空布局
            ll_fm_root.setVisibility(View.GONE);
        } else {
            ll_fm_root.setVisibility(View.VISIBLE);
            fmAdapter.setKeyword(keywords);
        }

        musicList.clear();
        musicList.addAll(listMusic);
        if (musicAdapter == null) {
            musicAdapter = new SearchResultMusicAdapter(mActivity, listMusic);
        }
        if (musicList.size() < 1) {
            //空布局
            ll_music_root.setVisibility(View.GONE);
        } else {
            // Stays 0 when there is no service link, nothing is playing or there is no current
            // bean.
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
            musicAdapter.setKeyword(keywords, playEntryId);

        }
    }

    @Override
    public void onMusicStart(MusicBean pBean) {
        // Re-applies the current keywords with the started track's pId; skipped until the view and
        // adapter exist.
        if (musicAdapter != null && isView)   {
            musicAdapter.setKeyword(mActivity.getKeywords(), pBean.getpId());
        }
    }

    @Override
    public void onPlayerStop() {
        // Same refresh with pId 0 once playback stops.
        if (musicAdapter != null && isView)   {
            musicAdapter.setKeyword(mActivity.getKeywords(), 0);
        }
    }
}
