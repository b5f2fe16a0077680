// Replacement for youth banner 1.4's com.youth.banner.transformer.AccordionTransformer: pages fold like an accordion.
package com.youth.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class AccordionTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float p = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(p < 0 ? 0 : page.getWidth());
        page.setScaleX(p < 0 ? 1f + p : 1f - p);
    }
}
