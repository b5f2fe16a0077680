package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;
import com.obnenia.autofm.view.RadiusImageView;

/**
 * Binds the settings screen's three display fields and ten click rows to clickFun; unbind must
 * clear each one that is set here.
 */
public class SettingActivity_ViewBinding implements Unbinder {
    private SettingActivity target;

    private View view2131230957;
    private View view2131231042;
    private View view2131231184;
    private View view2131231154;
    private View view2131231156;
    private View view2131231167;
    private View view2131231174;
    private View view2131231180;
    private View view2131231185;
    private View view2131231194;

    public SettingActivity_ViewBinding(SettingActivity target) {
        // Views are searched from the decor view, so setContentView has to run before this
        // constructor.
        this(target, target.getWindow().getDecorView());
    }

    public SettingActivity_ViewBinding(final SettingActivity target, View source) {
        this.target = target;

        View view;
        target.tv_set_cache_size = Utils.findRequiredViewAsType(source, R.id.tv_set_cache_size, "field 'tv_set_cache_size'", TextView.class);
        target.tv_setting_nick = Utils.findRequiredViewAsType(source, R.id.tv_setting_nick, "field 'tv_setting_nick'", TextView.class);
        target.iv_setting_head = Utils.findRequiredViewAsType(source, R.id.iv_setting_head, "field 'iv_setting_head'", RadiusImageView.class);
        // These rows have no field in the activity; only the listener is attached, and the view is
        // kept for unbind.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFun'");
        view2131230957 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_edit_user, "method 'clickFun'");
        view2131231042 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_address, "method 'clickFun'");
        view2131231184 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_about, "method 'clickFun'");
        view2131231154 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_account_safe, "method 'clickFun'");
        view2131231156 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_clear_cache, "method 'clickFun'");
        view2131231167 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'clickFun'");
        view2131231174 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_logout, "method 'clickFun'");
        view2131231180 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_my_order, "method 'clickFun'");
        view2131231185 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_push_set, "method 'clickFun'");
        view2131231194 = view;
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
        // A repeated unbind throws, because the first call already nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_set_cache_size = null;
        target.tv_setting_nick = null;
        target.iv_setting_head = null;

        // Listeners are detached so the views drop their captured reference to the activity.
        view2131230957.setOnClickListener(null);
        view2131230957 = null;
        view2131231042.setOnClickListener(null);
        view2131231042 = null;
        view2131231184.setOnClickListener(null);
        view2131231184 = null;
        view2131231154.setOnClickListener(null);
        view2131231154 = null;
        view2131231156.setOnClickListener(null);
        view2131231156 = null;
        view2131231167.setOnClickListener(null);
        view2131231167 = null;
        view2131231174.setOnClickListener(null);
        view2131231174 = null;
        view2131231180.setOnClickListener(null);
        view2131231180 = null;
        view2131231185.setOnClickListener(null);
        view2131231185 = null;
        view2131231194.setOnClickListener(null);
        view2131231194 = null;
    }
}
