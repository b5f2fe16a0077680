/*
 * A RecyclerView smooth scroller that lines up the target item's start edge with the list's start,
 * on both axes, instead of scrolling only until the item is visible.
 */
package com.obnenia.autofm.tools;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/*
description:  滚动置顶
*/

public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context ctx){
        super(ctx);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
