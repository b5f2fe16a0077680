/*
 * Connects MyMusicActivity's annotated fields and click handler to its layout. The constructor
 * looks up each view by id and assigns it to the activity, and it routes taps on iv_close and
 * rl_like_play to clickFun through debouncing listeners; unbind undoes both. The one-argument
 * constructor searches the window's decor view.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.SlideRecyclerView;

public class MyMusicActivity_ViewBinding implements Unbinder {
  private MyMusicActivity target;

  private View ivCloseView;
  private View rlLikePlayView;

  public MyMusicActivity_ViewBinding(MyMusicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyMusicActivity_ViewBinding(final MyMusicActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.rv = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv'", SlideRecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refesh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.iv_like_btn_play = Utils.findRequiredViewAsType(source, R.id.iv_like_btn_play, "field 'iv_like_btn_play'", ImageView.class);
    target.iv_like_btn_pause = Utils.findRequiredViewAsType(source, R.id.iv_like_btn_pause, "field 'iv_like_btn_pause'", ImageView.class);
    target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickFun'");
    ivCloseView = view;
    // The debouncing listener ignores a second tap that arrives before the first has been handled,
    // so clickFun does not run twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_like_play, "method 'clickFun'");
    rlLikePlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MyMusicActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refreshLayout = null;
    target.iv_like_btn_play = null;
    target.iv_like_btn_pause = null;
    target.rl_bottom_player = null;

    // Clearing the listeners means the views no longer hold a reference to the activity.
    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
    rlLikePlayView.setOnClickListener(null);
    rlLikePlayView = null;
  }
}
