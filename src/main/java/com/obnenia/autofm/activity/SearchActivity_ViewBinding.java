/*
 * Binds a SearchActivity's view fields to views found by id under a source view, and sends clicks
 * on three views to the activity's clickFun. The constructor fills the target's fields and keeps
 * each clickable view in a field of its own, so unbind can later remove their listeners. unbind
 * nulls the target's fields and the stored views; it also nulls target first, so a second call
 * throws IllegalStateException. A view missing from the layout, or of the wrong type, makes the
 * constructor throw.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.TagFlowLayout;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    /**
     * Views that carry click listeners, held only so unbind can detach them.
     */
    private View view2131230832;
    private View view2131231303;
    private View view2131230819;

    public SearchActivity_ViewBinding(SearchActivity target) {
        // Binds against the window's decor view, so the activity's content view must already be
        // set when this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    public SearchActivity_ViewBinding(final SearchActivity target, View source) {
        this.target = target;

        View view;
        target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.tagFlowLayout, "field 'tagFlowLayout'", TagFlowLayout.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
        target.edit_query = Utils.findRequiredViewAsType(source, R.id.edit_query, "field 'edit_query'", EditText.class);
        target.ll_search_result = Utils.findRequiredViewAsType(source, R.id.ll_search_result, "field 'll_search_result'", LinearLayout.class);
        // btn_search_clear is both a field and a click source: one lookup as a plain View serves
        // both, and castView then checks that it is a LinearLayout.
        view = Utils.findRequiredView(source, R.id.btn_search_clear, "field 'btn_search_clear' and method 'clickFun'");
        target.btn_search_clear = Utils.castView(view, R.id.btn_search_clear, "field 'btn_search_clear'", LinearLayout.class);
        view2131230832 = view;
        // DebouncingOnClickListener lets only one of several rapid taps through, so a quick double
        // tap calls clickFun once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        target.ll_history_content = Utils.findRequiredViewAsType(source, R.id.ll_history_content, "field 'll_history_content'", LinearLayout.class);
        target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
        // tv_back and btn_clear_tag get no field on the target and are bound only for clicks;
        // clickFun receives the clicked view and must tell all three sources apart itself.
        view = Utils.findRequiredView(source, R.id.tv_back, "method 'clickFun'");
        view2131231303 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_clear_tag, "method 'clickFun'");
        view2131230819 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickFun(p0);
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // target doubles as the bound flag, so unbind works once per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tagFlowLayout = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.edit_query = null;
        target.ll_search_result = null;
        target.btn_search_clear = null;
        target.ll_history_content = null;
        target.rl_bottom_player = null;

        // Removing the listeners drops the views' references to target, which each anonymous
        // listener captures.
        view2131230832.setOnClickListener(null);
        view2131230832 = null;
        view2131231303.setOnClickListener(null);
        view2131231303 = null;
        view2131230819.setOnClickListener(null);
        view2131230819 = null;
    }
}
