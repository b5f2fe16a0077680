/*
 * Wires MyListenHistoryActivity's annotated view fields and back-button handler to views in its
 * layout, and releases them on unbind. The one-argument constructor searches the window's decor
 * view. The two-argument one fills rv, refreshLayout, tv_title and rl_bottom_player, failing if a
 * required view is missing or of the wrong type, and routes iv_back clicks to clickFun.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.SlideRecyclerView;

public class MyListenHistoryActivity_ViewBinding implements Unbinder {
  private MyListenHistoryActivity target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View ivBackView;

  @UiThread
  public MyListenHistoryActivity_ViewBinding(MyListenHistoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyListenHistoryActivity_ViewBinding(final MyListenHistoryActivity target, View source) {
    this.target = target;

    View view;
    target.rv = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv'", SlideRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refesh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFun'");
    ivBackView = view;
    // Debounced, so a quick double tap does not call clickFun twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyListenHistoryActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refreshLayout = null;
    target.tv_title = null;
    target.rl_bottom_player = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
