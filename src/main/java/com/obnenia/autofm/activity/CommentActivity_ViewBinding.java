/*
 * ButterKnife view binding for CommentActivity: the constructor looks up each annotated view by id
 * in the given root and assigns it to the activity's fields, then wires the comment bar and the
 * back button to clickFun through debounced click listeners. The views are found with the required
 * lookups, so an id missing from the layout fails with an error that names the field. unbind
 * reverses this by nulling the fields and detaching the listeners, and it may be called only once.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.RadiusImageView;

public class CommentActivity_ViewBinding implements Unbinder {
  private CommentActivity target;

  /**
   * Kept only so that unbind can remove the click listener from the comment bar.
   */
  private View view7f080089;

  /**
   * Kept only so that unbind can remove the click listener from the back button.
   */
  private View view7f0800ed;

  @UiThread
  public CommentActivity_ViewBinding(CommentActivity target) {
    // Binds against the window's decor view, so views anywhere in the activity's layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CommentActivity_ViewBinding(final CommentActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rv_content = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv_content'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refesh, "field 'refreshLayout'", SmartRefreshLayout.class);
    // The comment bar is both a field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.comment_content_tv, "field 'comment_content_tv' and method 'clickFun'");
    target.comment_content_tv = Utils.castView(view, R.id.comment_content_tv, "field 'comment_content_tv'", TextView.class);
    view7f080089 = view;
    // DebouncingOnClickListener ignores a click that comes too soon after another, so rapid double
    // taps reach clickFun only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    target.appBar = Utils.findRequiredViewAsType(source, R.id.appBar, "field 'appBar'", AppBarLayout.class);
    target.rg_pay_way = Utils.findRequiredViewAsType(source, R.id.rg_pay_way, "field 'rg_pay_way'", RadioGroup.class);
    target.comment_item_img = Utils.findRequiredViewAsType(source, R.id.comment_item_img, "field 'comment_item_img'", RadiusImageView.class);
    target.comment_item_title = Utils.findRequiredViewAsType(source, R.id.comment_item_title, "field 'comment_item_title'", TextView.class);
    target.comment_item_des = Utils.findRequiredViewAsType(source, R.id.comment_item_des, "field 'comment_item_des'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFun'");
    view7f0800ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CommentActivity target = this.target;
    // A second unbind throws, because the first one cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.rv_content = null;
    target.refreshLayout = null;
    target.comment_content_tv = null;
    target.appBar = null;
    target.rg_pay_way = null;
    target.comment_item_img = null;
    target.comment_item_title = null;
    target.comment_item_des = null;

    // Removing the listeners stops these views from holding the activity through the anonymous
    // listener classes.
    view7f080089.setOnClickListener(null);
    view7f080089 = null;
    view7f0800ed.setOnClickListener(null);
    view7f0800ed = null;
  }
}
