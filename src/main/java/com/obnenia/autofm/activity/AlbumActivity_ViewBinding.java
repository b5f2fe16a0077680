/*
 * Connects AlbumActivity's annotated view fields and its clickFun handler to views in the inflated
 * layout. The constructor looks up each view by id, assigns it to the matching field, and routes
 * clicks on four views through debouncing listeners to clickFun. unbind reverses this by clearing
 * the fields and listeners, and it may be called only once.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gcssloop.widget.RCRelativeLayout;
import com.obnenia.autofm.R;
import com.youth.banner.Banner;

public class AlbumActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which checks it to reject a second call.
   */
  private AlbumActivity target;

  /**
   * The clickable views are kept so that unbind can detach their listeners.
   */
  private View ivBackView;
  private View rlBtnJiemuView;
  private View rlBtnBuyView;
  private View rlBtnPlayView;

  /**
   * Uses the window's decor view as the root, so it must run after setContentView, as it does in
   * onCreate.
   */
  public AlbumActivity_ViewBinding(AlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AlbumActivity_ViewBinding(final AlbumActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, so a
    // layout mismatch shows up at bind time.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rcrl_banner = Utils.findRequiredViewAsType(source, R.id.rcrl_banner, "field 'rcrl_banner'", RCRelativeLayout.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.home_banner, "field 'mBanner'", Banner.class);
    target.ll_has_buy = Utils.findRequiredViewAsType(source, R.id.ll_has_buy, "field 'll_has_buy'", LinearLayout.class);
    target.ll_no_buy = Utils.findRequiredViewAsType(source, R.id.ll_no_buy, "field 'll_no_buy'", LinearLayout.class);
    target.ll_album_price = Utils.findRequiredViewAsType(source, R.id.ll_album_price, "field 'll_album_price'", LinearLayout.class);
    target.tv_album_price = Utils.findRequiredViewAsType(source, R.id.tv_album_price, "field 'tv_album_price'", TextView.class);
    target.iv_album_des = Utils.findRequiredViewAsType(source, R.id.iv_album_des, "field 'iv_album_des'", ImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFun'");
    ivBackView = view;
    // The debouncing listener drops repeated taps that arrive before the previous one has been
    // handled, so a quick double tap on buy does not send two address requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_btn_jiemu, "method 'clickFun'");
    rlBtnJiemuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_btn_buy, "method 'clickFun'");
    rlBtnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_btn_play, "method 'clickFun'");
    rlBtnPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw; nulling the fields and listeners removes
    // the references from the views back to the activity.
    AlbumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.rcrl_banner = null;
    target.mBanner = null;
    target.ll_has_buy = null;
    target.ll_no_buy = null;
    target.ll_album_price = null;
    target.tv_album_price = null;
    target.iv_album_des = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
    rlBtnJiemuView.setOnClickListener(null);
    rlBtnJiemuView = null;
    rlBtnBuyView.setOnClickListener(null);
    rlBtnBuyView = null;
    rlBtnPlayView.setOnClickListener(null);
    rlBtnPlayView = null;
  }
}
