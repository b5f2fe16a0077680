/*
 * Connects a MainActivity to its layout. The constructor looks up nine views by id and stores them
 * in the activity's fields. It also attaches click listeners to four other ids, and all four
 * forward to the activity's clickFun. The four clickable views are kept here so unbind can detach
 * their listeners later. unbind nulls every field it filled and releases the listeners; it may run
 * only once per instance, because a second call finds target already cleared and throws.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.BoottomMusicPlayer;
import com.obnenia.autofm.view.RadiusImageView;
import com.youth.banner.Banner;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses a null value here to detect a repeated
   * call.
   */
  private MainActivity target;

  /**
   * Views that received click listeners, held only so unbind can remove those listeners; none of
   * them is also a field of the activity.
   */
  private View btnHomeFmView;
  private View btnHomeSearchView;
  private View rlUserCenterView;
  private View btnScanView;

  /**
   * Binds against the window's decor view, so the activity's content must already be set before
   * this runs or the required lookups fail.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an IllegalStateException naming the field when the id is absent from
    // source or the view has another type, so a layout that drops one of these ids fails here
    // rather than later with a null.
    target.rv = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refesh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.ll_all_fm = Utils.findRequiredViewAsType(source, R.id.ll_all_fm, "field 'll_all_fm'", LinearLayout.class);
    target.iv_main_head_img = Utils.findRequiredViewAsType(source, R.id.iv_main_head_img, "field 'iv_main_head_img'", RadiusImageView.class);
    target.iv_main_head_bg_vip = Utils.findRequiredViewAsType(source, R.id.iv_main_head_bg_vip, "field 'iv_main_head_bg_vip'", ImageView.class);
    target.rl_main_head_bg_1 = Utils.findRequiredViewAsType(source, R.id.rl_main_head_bg_1, "field 'rl_main_head_bg_1'", RelativeLayout.class);
    target.rl_main_head_bg_circle = Utils.findRequiredViewAsType(source, R.id.rl_main_head_bg_circle, "field 'rl_main_head_bg_circle'", RelativeLayout.class);
    target.rl_bottom_player = Utils.findRequiredViewAsType(source, R.id.rl_bottom_player, "field 'rl_bottom_player'", BoottomMusicPlayer.class);
    target.mBanner = Utils.findRequiredViewAsType(source, R.id.home_banner, "field 'mBanner'", Banner.class);
    // All four buttons share clickFun, which must tell them apart by the clicked view's id;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // previous one, so a quick double tap calls clickFun once.
    view = Utils.findRequiredView(source, R.id.btn_home_fm, "method 'clickFun'");
    btnHomeFmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_home_search, "method 'clickFun'");
    btnHomeSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_center, "method 'clickFun'");
    rlUserCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_scan, "method 'clickFun'");
    btnScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The activity is taken into a local and this.target cleared first, so a second unbind throws
    // instead of clearing twice.
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.refreshLayout = null;
    target.ll_all_fm = null;
    target.iv_main_head_img = null;
    target.iv_main_head_bg_vip = null;
    target.rl_main_head_bg_1 = null;
    target.rl_main_head_bg_circle = null;
    target.rl_bottom_player = null;
    target.mBanner = null;

    // Listeners are removed as well as the references dropped, because each listener holds the
    // activity and would otherwise keep it reachable from the view.
    btnHomeFmView.setOnClickListener(null);
    btnHomeFmView = null;
    btnHomeSearchView.setOnClickListener(null);
    btnHomeSearchView = null;
    rlUserCenterView.setOnClickListener(null);
    rlUserCenterView = null;
    btnScanView.setOnClickListener(null);
    btnScanView = null;
  }
}
