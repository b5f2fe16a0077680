/*
 * Shows a test screen with an auto-playing image banner above a fixed list of sample songs.
 * onCreate sets the layout and lets the ButterKnife binding fill the banner and list fields. It
 * then starts the banner with ImgApp as its image loader and fills a list of MusicBean rows that
 * it hands to HomeItemAdapter.
 */
package com.obnenia.autofm.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.adapter.HomeItemAdapter;
import com.obnenia.autofm.bean.MusicBean;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.youth.banner.transformer.AccordionTransformer;

import java.util.ArrayList;
import java.util.List;

public class testActivity extends Activity {
    @BindView(R.id.ban)
    Banner mBanner;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;
    private TextView title;
    private SmartRefreshLayout refreshLayout;
    HomeItemAdapter adapter;
    ArrayList<MusicBean> list = new ArrayList<>();
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the banner starts, because ImgApp loads through mContext and the banner may
        // ask it for images during start().
        mContext=this;
        this.setContentView(R.layout.test);
        // Must follow setContentView, because the binding looks the views up in the window's decor
        // view; recyclerview is assigned only here.
        ButterKnife.bind(this);
        mBanner= findViewById(R.id.ban);
        List<Integer> images = new ArrayList<>();
        images.add(R.mipmap.ic_launcher);
        images.add(R.mipmap.ic_launcher);
        // The images are drawable resource ids, which ImgApp passes to Glide; slides change every
        // 2000 ms with an accordion transition.
        mBanner.setImages(images).setImageLoader(new ImgApp()).setBannerAnimation(AccordionTransformer.class).isAutoPlay(true).setDelayTime(2000).start();
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        // Vertical scrolling is switched off, so the list does not scroll by itself.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }


        };
        recyclerview.setLayoutManager(mLayoutManager);
        recyclerview.setAdapter(adapter);
        // One MusicBean object is added six times, so all six rows show, and share, the same data.
        MusicBean bean=new MusicBean();
        bean.setImage_w("http://img.example/ufile/1/f0/20200629110610_59_QVBQ5Zu+5qCH.jpg");
        bean.setMusicName("dd订单");
        list.add(bean);
        list.add(bean);
        list.add(bean);
        list.add(bean);
        list.add(bean);
        list.add(bean);
        adapter = new HomeItemAdapter(list, this);
        recyclerview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    public class ImgApp extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Loads through the activity's mContext rather than the context argument.
            Glide.with(mContext).load(path).into(imageView);
        }}
}
