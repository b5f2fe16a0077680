// Replacement for SmartRefreshLayout 1.x's com.scwang.smartrefresh.layout.internal.InternalAbstract: base of a
// custom header; SmartRefreshLayout calls onFinish when a refresh ends.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public abstract class InternalAbstract extends RelativeLayout {

    protected InternalAbstract(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Returns how long (ms) the finished state stays shown. */
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        return 0;
    }
}
