/*
 * Loads banner images into the given ImageView with Glide, skipping the load when the context is
 * null or its Activity is already destroyed.
 */
package com.obnenia.autofm.adapter;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class MyBannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (context == null || ((Activity) context).isDestroyed()) return;
        Glide.with(context).load(path).into(imageView);
    }
}
