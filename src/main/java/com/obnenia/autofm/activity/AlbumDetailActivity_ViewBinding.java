/*
 * Wires the album detail screen's views and click handlers. The constructor looks up each required
 * view by id under source, which is the window's decor view by default, and stores it in the
 * activity's fields. It attaches debouncing listeners to the back and play views that forward to
 * OnClickFun. unbind reverses this by clearing the fields and removing both listeners, and it may
 * run only once per binding.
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

public class AlbumDetailActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind, which nulls it to mark the binding as cleared.
   */
  private AlbumDetailActivity target;

  /**
   * Kept so unbind can remove the listener from the back view.
   */
  private View ivBackView;

  private View rlBtnPlayView;

  public AlbumDetailActivity_ViewBinding(AlbumDetailActivity target) {
    // Uses the activity's whole window as the lookup root, so any view in its layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  public AlbumDetailActivity_ViewBinding(final AlbumDetailActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the field in that error.
    target.tv_colls_title = Utils.findRequiredViewAsType(source, R.id.tv_colls_title, "field 'tv_colls_title'", TextView.class);
    target.tv_colls_title2 = Utils.findRequiredViewAsType(source, R.id.tv_colls_title2, "field 'tv_colls_title2'", TextView.class);
    target.tv_colls_playtime = Utils.findRequiredViewAsType(source, R.id.tv_colls_playtime, "field 'tv_colls_playtime'", TextView.class);
    target.tv_list_count = Utils.findRequiredViewAsType(source, R.id.tv_list_count, "field 'tv_list_count'", TextView.class);
    target.iv_fm_detail_bg = Utils.findRequiredViewAsType(source, R.id.iv_fm_detail_bg, "field 'iv_fm_detail_bg'", ImageView.class);
    target.iv_fm_btn_play = Utils.findRequiredViewAsType(source, R.id.iv_fm_btn_play, "field 'iv_fm_btn_play'", ImageView.class);
    target.iv_fm_btn_pause = Utils.findRequiredViewAsType(source, R.id.iv_fm_btn_pause, "field 'iv_fm_btn_pause'", ImageView.class);
    target.toolbar_base = Utils.findRequiredViewAsType(source, R.id.toolbar_base, "field 'toolbar_base'", Toolbar.class);
    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBarLayout'", AppBarLayout.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv'", RecyclerView.class);
    target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClickFun'");
    ivBackView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, so a double tap does not call OnClickFun twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClickFun(clicked);
      }
    });
    // Both views share the same handler, which tells them apart by view id.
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
    AlbumDetailActivity target = this.target;
    // A second call throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_colls_title = null;
    target.tv_colls_title2 = null;
    target.tv_colls_playtime = null;
    target.tv_list_count = null;
    target.iv_fm_detail_bg = null;
    target.iv_fm_btn_play = null;
    target.iv_fm_btn_pause = null;
    target.toolbar_base = null;
    target.appBarLayout = null;
    target.rv = null;
    target.rl_bottom_player = null;

    // Removing the listeners drops the views' references to the activity.
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlBtnPlayView.setOnClickListener(null);
    rlBtnPlayView = null;
  }
}
