/*
 * Connects FMDetailActivity to its layout. The constructor looks up each annotated view in the
 * source view and assigns it to the activity's field, and it hooks five clickable views to the
 * activity's OnClickFun through DebouncingOnClickListener. The views that carry listeners are also
 * kept in fields of their own so unbind can remove the listeners. unbind nulls every field the
 * constructor set and works once; a second call throws.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.BoottomMusicPlayer;

/**
 * Binds the annotated views and click handlers of FMDetailActivity; every view is required and a
 * missing id throws while binding.
 */
public class FMDetailActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null marks a binding that has already been
   * released.
   */
  private FMDetailActivity target;

  /**
   * Kept only so unbind can detach its click listener; the four fields below serve the same
   * purpose.
   */
  private View ivBackView;

  private View ivDianView;

  private View tvSubscribeView;

  private View llAlbumOrderView;

  private View rlBtnPlayView;

  /**
   * Binds against the activity's whole window decor view, so the content view must already be set
   * or the required lookups throw.
   */
  public FMDetailActivity_ViewBinding(FMDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FMDetailActivity_ViewBinding(final FMDetailActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException naming the field when the id is absent,
    // and the AsType form also throws when the view has a different type.
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv'", RecyclerView.class);
    target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
    target.iv_album_order = Utils.findRequiredViewAsType(source, R.id.iv_album_order, "field 'iv_album_order'", ImageView.class);
    target.iv_album_order_asc = Utils.findRequiredViewAsType(source, R.id.iv_album_order_asc, "field 'iv_album_order_asc'", ImageView.class);
    target.iv_fm_detail_bg = Utils.findRequiredViewAsType(source, R.id.iv_fm_detail_bg, "field 'iv_fm_detail_bg'", ImageView.class);
    target.iv_fm_btn_play = Utils.findRequiredViewAsType(source, R.id.iv_fm_btn_play, "field 'iv_fm_btn_play'", ImageView.class);
    target.iv_fm_btn_pause = Utils.findRequiredViewAsType(source, R.id.iv_fm_btn_pause, "field 'iv_fm_btn_pause'", ImageView.class);
    target.toolbar_base = Utils.findRequiredViewAsType(source, R.id.toolbar_base, "field 'toolbar_base'", Toolbar.class);
    // tv_subscribe is both a field and a click target, so it is cast from the view that gets the
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_subscribe, "field 'tv_subscribe' and method 'OnClickFun'");
    target.tv_subscribe = Utils.castView(view, R.id.tv_subscribe, "field 'tv_subscribe'", TextView.class);
    tvSubscribeView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable is posted and run on
    // the main thread, so a fast double tap reaches OnClickFun once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every click target calls the same OnClickFun with the clicked view, so the activity has
        // to tell the buttons apart by that view.
        target.OnClickFun(clicked);
      }
    });
    target.tv_list_count = Utils.findRequiredViewAsType(source, R.id.tv_list_count, "field 'tv_list_count'", TextView.class);
    target.tv_colls_title = Utils.findRequiredViewAsType(source, R.id.tv_colls_title, "field 'tv_colls_title'", TextView.class);
    target.tv_colls_title2 = Utils.findRequiredViewAsType(source, R.id.tv_colls_title2, "field 'tv_colls_title2'", TextView.class);
    target.tv_colls_playtime = Utils.findRequiredViewAsType(source, R.id.tv_colls_playtime, "field 'tv_colls_playtime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClickFun'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickFun(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_dian, "method 'OnClickFun'");
    ivDianView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickFun(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_album_order, "method 'OnClickFun'");
    llAlbumOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickFun(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_btn_play, "method 'OnClickFun'");
    rlBtnPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickFun(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FMDetailActivity target = this.target;
    // Guards against a second unbind, since target and the view fields are already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the bound views once unbind has run.
    target.appBarLayout = null;
    target.rv = null;
    target.rl_bottom_player = null;
    target.iv_album_order = null;
    target.iv_album_order_asc = null;
    target.iv_fm_detail_bg = null;
    target.iv_fm_btn_play = null;
    target.iv_fm_btn_pause = null;
    target.toolbar_base = null;
    target.tv_subscribe = null;
    target.tv_list_count = null;
    target.tv_colls_title = null;
    target.tv_colls_title2 = null;
    target.tv_colls_playtime = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    ivDianView.setOnClickListener(null);
    ivDianView = null;
    tvSubscribeView.setOnClickListener(null);
    tvSubscribeView = null;
    llAlbumOrderView.setOnClickListener(null);
    llAlbumOrderView = null;
    rlBtnPlayView.setOnClickListener(null);
    rlBtnPlayView = null;
  }
}
