/*
 * Measures a ListView at the total height of its rows rather than the height its parent offers,
 * which leaves it nothing of its own to scroll.
 */
package com.obnenia.autofm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class UnscrollableListView extends ListView {
    public UnscrollableListView(Context context) {
        super(context);
    }

    public UnscrollableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnscrollableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //最大高度的 2^29-1 个PX
        int maxHeight = (1 << 29) - 1;

        // Larger than any list grows, so AT_MOST lets the list measure at its full height.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        // Width keeps the parent's spec, and only the height request is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
