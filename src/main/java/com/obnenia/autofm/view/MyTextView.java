/*
 * TextView that replaces whatever typeface is requested with a font loaded from the app assets, by
 * overriding the two-argument setTypeface.
 */
package com.obnenia.autofm.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 设置文字字体
 */
public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MyTextView(Context context) {
        super(context);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {

        // Both branches load the same asset and pass it to the one-argument setTypeface, so the
        // style picks no different font; createFromAsset reads the file on each call.
        if (style == Typeface.BOLD) {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/WenYue-XinQingNianTi-NC-W8.otf"));
        } else {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/WenYue-XinQingNianTi-NC-W8.otf"));
        }
    }
}
