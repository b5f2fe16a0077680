/*
 * Backs a ListView of FM search results, one row per FMBean with a cover image, a description, and
 * a title that goes through BaseTool.matcherSearchTitle once a keyword is set. Tapping a row opens
 * FMDetailActivity for that FM, passing its id and title as string extras. The adapter keeps the
 * caller's list and reads it on every getView call.
 */
package com.obnenia.autofm.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.activity.BaseActivity;
import com.obnenia.autofm.activity.FMDetailActivity;
import com.obnenia.autofm.bean.FMBean;
import com.obnenia.autofm.tools.BaseTool;

import java.util.List;

public class SearchResultFmAdapter extends BaseAdapter {

    private List<FMBean> dataList;
    private Activity mActivity;
    private String keyword;

    public SearchResultFmAdapter(Activity mActivity, List<FMBean> dataList) {
        this.dataList = dataList;
        this.mActivity = mActivity;
    }
    public void setKeyword(String keyword){
        this.keyword = keyword;
        // Invalidating makes the ListView drop and rebuild every row, so the titles pick up the
        // new keyword.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reuses the recycled row view when one is given; the child views are still looked up on
        // every call.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_search_list_fm, viewGroup, false);
        }
        FMBean fmBean = dataList.get(i);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_desc = view.findViewById(R.id.tv_desc);
        ImageView iv_img = view.findViewById(R.id.iv_img);
        LinearLayout ll_item_root = view.findViewById(R.id.ll_item_root);

        tv_name.setText(fmBean.getTitle());
        tv_desc.setText(fmBean.getDesc());
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.icon_pre_fm).error(R.mipmap.icon_pre_fm)
                .fallback(R.mipmap.icon_pre_fm).encodeQuality(90)
                .dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        // Image loading is skipped for a null or destroyed activity, since Glide.with throws for a
        // destroyed activity.
        if (mActivity != null && !mActivity.isDestroyed()) {
            Glide.with(mActivity).load(fmBean.getPic()).apply(options).into(iv_img);
        }
        // A null keyword shows the raw title; any other value goes through matcherSearchTitle.
        if (keyword == null) {
            tv_name.setText(fmBean.getTitle());
        } else {
            tv_name.setText(BaseTool.matcherSearchTitle(fmBean.getTitle(), keyword));
        }

        ll_item_root.setOnClickListener(v -> {
            Intent intent = new Intent(mActivity, FMDetailActivity.class);
            // 设置ID
            intent.putExtra("fmid", fmBean.getId() + "");
            intent.putExtra("fmName", fmBean.getTitle() + "");
            // The cast needs mActivity to be a BaseActivity; any other Activity throws
            // ClassCastException on tap.
            BaseTool.openSence((BaseActivity)mActivity,intent);

        });
        return view;
    }


}
