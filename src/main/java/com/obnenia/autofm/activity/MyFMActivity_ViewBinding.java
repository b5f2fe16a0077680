/*
 * Binds the followed-list screen's recycler and refresh layout into MyFMActivity and routes
 * close-icon clicks to clickFun. unbind() clears those references and the listener, and throws if
 * called twice.
 */
package com.obnenia.autofm.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.SlideRecyclerView;

public class MyFMActivity_ViewBinding implements Unbinder {
    private MyFMActivity target;
    private View viewIvClose;

    public MyFMActivity_ViewBinding(MyFMActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    public MyFMActivity_ViewBinding(final MyFMActivity target, View source) {
        this.target = target;
        target.rv = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv'", SlideRecyclerView.class);
        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refesh, "field 'refreshLayout'", SmartRefreshLayout.class);
        // A missing id makes the lookup fail with the quoted description, so a layout without
        // iv_close cannot be bound.
        View view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickFun'");
        this.viewIvClose = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFun(v);
            }
        });
    }

    @Override
    public void unbind() {
        MyFMActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.rv = null;
        target.refreshLayout = null;
        this.viewIvClose.setOnClickListener(null);
        this.viewIvClose = null;
    }
}
