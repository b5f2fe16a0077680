/*
 * Connects SettingActivity's three display fields to views under a source view, and sends clicks
 * on ten rows to the activity's clickFun, each through its own debouncing listener. The
 * constructor stores each clickable view in a field of its own so unbind can remove the listeners.
 * unbind then nulls the target's fields and the stored views. The ids bound for clicks here need
 * matching cases in clickFun's switch, and a view missing from the layout makes the constructor
 * throw.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;
import com.obnenia.autofm.view.RadiusImageView;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Null after unbind; doubles as the flag that makes a second unbind throw.
     */
    private SettingActivity target;

    /**
     * One field per clickable view, kept only so unbind can detach its listener.
     */
    private View ivBackView;
    private View llEditUserView;
    private View rlMyAddressView;
    private View rlAboutView;
    private View rlAccountSafeView;
    private View rlClearCacheView;
    private View rlFeedbackView;
    private View rlLogoutView;
    private View rlMyOrderView;
    private View rlPushSetView;

    public SettingActivity_ViewBinding(SettingActivity target) {
        // Uses the window's decor view, so setContentView must have run before this constructor.
        this(target, target.getWindow().getDecorView());
    }

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is absent or the view is of another type, and
        // puts the quoted description into the message.
        target.tv_set_cache_size = Utils.findRequiredViewAsType(source, R.id.tv_set_cache_size, "field 'tv_set_cache_size'", TextView.class);
        target.tv_setting_nick = Utils.findRequiredViewAsType(source, R.id.tv_setting_nick, "field 'tv_setting_nick'", TextView.class);
        target.iv_setting_head = Utils.findRequiredViewAsType(source, R.id.iv_setting_head, "field 'iv_setting_head'", RadiusImageView.class);
        // Click-only views get no field on the target; the description names the method for the
        // error message if the view is missing.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFun'");
        ivBackView = view;
        // All ten listeners call the same clickFun, which tells them apart by v.getId();
        // debouncing lets one of several rapid taps through.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_edit_user, "method 'clickFun'");
        llEditUserView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_address, "method 'clickFun'");
        rlMyAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_about, "method 'clickFun'");
        rlAboutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_account_safe, "method 'clickFun'");
        rlAccountSafeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'clickFun'");
        rlClearCacheView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'clickFun'");
        rlFeedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_logout, "method 'clickFun'");
        rlLogoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_order, "method 'clickFun'");
        rlMyOrderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_push_set, "method 'clickFun'");
        rlPushSetView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity target = this.target;
        // Guard that makes unbind work once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity stop referencing its views after unbinding.
        target.tv_set_cache_size = null;
        target.tv_setting_nick = null;
        target.iv_setting_head = null;

        // Each stored view loses its listener, which captures target, before the stored reference
        // is dropped.
        ivBackView.setOnClickListener(null);
        ivBackView = null;
        llEditUserView.setOnClickListener(null);
        llEditUserView = null;
        rlMyAddressView.setOnClickListener(null);
        rlMyAddressView = null;
        rlAboutView.setOnClickListener(null);
        rlAboutView = null;
        rlAccountSafeView.setOnClickListener(null);
        rlAccountSafeView = null;
        rlClearCacheView.setOnClickListener(null);
        rlClearCacheView = null;
        rlFeedbackView.setOnClickListener(null);
        rlFeedbackView = null;
        rlLogoutView.setOnClickListener(null);
        rlLogoutView = null;
        rlMyOrderView.setOnClickListener(null);
        rlMyOrderView = null;
        rlPushSetView.setOnClickListener(null);
        rlPushSetView = null;
    }
}
