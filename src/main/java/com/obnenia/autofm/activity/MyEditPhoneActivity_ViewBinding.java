/*
 * Looks up the edit-phone screen's views by id inside a root view, stores them in the activity's
 * fields, and sends clicks on the get-code row and the back icon to OnClickFun. unbind() later
 * nulls those fields and detaches both listeners. The one-argument constructor uses the window's
 * decor view as its root, so it must run after the activity's content view has been set.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;

public class MyEditPhoneActivity_ViewBinding implements Unbinder {
    private MyEditPhoneActivity target;
    private View viewRlEditTelGetCode;

    public MyEditPhoneActivity_ViewBinding(MyEditPhoneActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MyEditPhoneActivity_ViewBinding(final MyEditPhoneActivity target, View source) {
        this.target = target;
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.et_edit_tel = Utils.findRequiredViewAsType(source, R.id.et_edit_tel, "field 'et_edit_tel'", EditText.class);
        target.tv_old_phone = Utils.findRequiredViewAsType(source, R.id.tv_old_phone, "field 'tv_old_phone'", TextView.class);
        // The row is looked up once and then cast, so the same View serves as the field value and
        // as the click source kept for unbind().
        View view = Utils.findRequiredView(source, R.id.rl_edit_tel_get_code, "field 'rl_edit_tel_get_code' and method 'OnClickFun'");
        target.rl_edit_tel_get_code = Utils.castView(view, R.id.rl_edit_tel_get_code, "field 'rl_edit_tel_get_code'", RelativeLayout.class);
        this.viewRlEditTelGetCode = view;
        // The debouncing listener drops rapid repeat clicks, so one tap reaches OnClickFun once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickFun(v);
            }
        });
        target.tv_edit_tel_get_code = Utils.findRequiredViewAsType(source, R.id.tv_edit_tel_get_code, "field 'tv_edit_tel_get_code'", TextView.class);
        // The back icon has no field on the activity; it is kept here only so unbind() can remove
        // its listener.
        View backView = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClickFun'");
        this.viewIvBack = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickFun(v);
            }
        });
    }

    @Override
    public void unbind() {
        MyEditPhoneActivity target = this.target;
        // A second unbind() call fails instead of silently clearing fields that are already null.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tv_title = null;
        target.et_edit_tel = null;
        target.tv_old_phone = null;
        target.rl_edit_tel_get_code = null;
        target.tv_edit_tel_get_code = null;
        // Removing the listeners stops these views from holding the activity through the anonymous
        // listener classes.
        this.viewRlEditTelGetCode.setOnClickListener(null);
        this.viewRlEditTelGetCode = null;
        this.viewIvBack.setOnClickListener(null);
        this.viewIvBack = null;
    }

    private View viewIvBack;
}
