/*
 * Connects a MyActivity to its layout. The constructor finds nine views by id and stores them in
 * the activity's fields, and it attaches listeners to seven ids that all call the activity's
 * clickFun. One of them, rl_rechrage, is both a stored field and a click target, so it is found
 * once and then cast rather than looked up twice. Each clickable view is also kept here so unbind
 * can remove its listener. unbind nulls the fields and listeners and may run only once per
 * instance.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.RadiusImageView;

public class MyActivity_ViewBinding implements Unbinder {
  /**
   * Set until unbind; a null value marks the binding as already released.
   */
  private MyActivity target;

  /**
   * The seven click targets, kept only so unbind can detach their listeners.
   */
  private View rlRechrageView;
  private View ivBackView;
  private View ivSetView;
  private View llMyFmView;
  private View llMyMusicView;
  private View llMyAlbumView;
  private View llMyHistoryView;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must be set
   * first, as MyActivity.onCreate does before ButterKnife.bind.
   */
  public MyActivity_ViewBinding(MyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MyActivity_ViewBinding(final MyActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException when the id is missing, and castView throws
    // one when the view is not a RelativeLayout; the description strings name the field and the
    // method in those messages.
    view = Utils.findRequiredView(source, R.id.rl_rechrage, "field 'rl_rechrage' and method 'clickFun'");
    target.rl_rechrage = Utils.castView(view, R.id.rl_rechrage, "field 'rl_rechrage'", RelativeLayout.class);
    rlRechrageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    // The remaining fields are plain lookups with the same failure behavior; none of them gets a
    // listener.
    target.rl_main_head_bg_circle = Utils.findRequiredViewAsType(source, R.id.rl_main_head_bg_circle, "field 'rl_main_head_bg_circle'", RelativeLayout.class);
    target.iv_main_head_img = Utils.findRequiredViewAsType(source, R.id.iv_main_head_img, "field 'iv_main_head_img'", RadiusImageView.class);
    target.tv_my_vip_jifen = Utils.findRequiredViewAsType(source, R.id.tv_my_vip_jifen, "field 'tv_my_vip_jifen'", TextView.class);
    target.iv_my_vip_logo = Utils.findRequiredViewAsType(source, R.id.iv_my_vip_logo, "field 'iv_my_vip_logo'", ImageView.class);
    target.tv_my_vip_end = Utils.findRequiredViewAsType(source, R.id.tv_my_vip_end, "field 'tv_my_vip_end'", TextView.class);
    target.tv_my_nick = Utils.findRequiredViewAsType(source, R.id.tv_my_nick, "field 'tv_my_nick'", TextView.class);
    target.iv_my_pay = Utils.findRequiredViewAsType(source, R.id.iv_my_pay, "field 'iv_my_pay'", ImageView.class);
    target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
    // Each listener forwards the clicked view to clickFun, which switches on its id.
    // DebouncingOnClickListener ignores a click that comes before the main thread has handled the
    // previous click on any such listener, so a quick double tap opens one screen, not two.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFun'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_set, "method 'clickFun'");
    ivSetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_fm, "method 'clickFun'");
    llMyFmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_music, "method 'clickFun'");
    llMyMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_album, "method 'clickFun'");
    llMyAlbumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_my_history, "method 'clickFun'");
    llMyHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing this.target first makes a second call throw rather than run again.
    MyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the activity's fields read as null, so any code of the activity that runs
    // after unbind must check them.
    target.rl_rechrage = null;
    target.rl_main_head_bg_circle = null;
    target.iv_main_head_img = null;
    target.tv_my_vip_jifen = null;
    target.iv_my_vip_logo = null;
    target.tv_my_vip_end = null;
    target.tv_my_nick = null;
    target.iv_my_pay = null;
    target.rl_bottom_player = null;

    // Each listener holds the activity, so removing it stops the views from keeping the activity
    // reachable.
    rlRechrageView.setOnClickListener(null);
    rlRechrageView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivSetView.setOnClickListener(null);
    ivSetView = null;
    llMyFmView.setOnClickListener(null);
    llMyFmView = null;
    llMyMusicView.setOnClickListener(null);
    llMyMusicView = null;
    llMyAlbumView.setOnClickListener(null);
    llMyAlbumView = null;
    llMyHistoryView.setOnClickListener(null);
    llMyHistoryView = null;
  }
}
