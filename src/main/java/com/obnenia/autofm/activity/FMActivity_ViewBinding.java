/*
 * Connects FMActivity's annotated fields to views looked up by id under a root view, and routes
 * tv_close clicks to clickFun. unbind undoes both, and it may run only once.
 */
package com.obnenia.autofm.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.BoottomMusicPlayer;

public class FMActivity_ViewBinding implements Unbinder {
  private FMActivity target;

  private View view7f08024b;

  public FMActivity_ViewBinding(FMActivity target) {
    // The window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  public FMActivity_ViewBinding(final FMActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or wrong view type makes the lookup fail here instead of leaving a null field.
    target.rv = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refesh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
    view = Utils.findRequiredView(source, R.id.tv_close, "method 'clickFun'");
    // Kept so unbind can detach the listener.
    view7f08024b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clickFun(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    FMActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refreshLayout = null;
    target.rl_bottom_player = null;

    view7f08024b.setOnClickListener(null);
    view7f08024b = null;
  }
}
