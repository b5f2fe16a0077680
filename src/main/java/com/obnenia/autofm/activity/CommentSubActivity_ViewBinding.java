/*
 * Connects the screen's views to CommentSubActivity. It looks each view up by id under a root
 * view, stores it in the matching activity field, and gives five clickable views a debouncing
 * listener that forwards to clickFun. unbind reverses all of this once: it nulls the fields and
 * removes the listeners.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.obnenia.autofm.R;
import com.obnenia.autofm.view.RadiusImageView;

public class CommentSubActivity_ViewBinding implements Unbinder {
  private CommentSubActivity target;

  private View view7f080086;

  private View view7f080093;

  private View view7f080096;

  private View view7f080089;

  private View view7f0800ed;

  /**
   * Uses the window's decor view as the root, so it only works after the activity has set its
   * content view.
   */
  public CommentSubActivity_ViewBinding(CommentSubActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * findRequiredView and findRequiredViewAsType throw an exception naming the field or method in
   * the description string when a view is missing or of the wrong type.
   */
  public CommentSubActivity_ViewBinding(final CommentSubActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.rv_content = Utils.findRequiredViewAsType(source, R.id.public_rv, "field 'rv_content'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refesh, "field 'refreshLayout'", SmartRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.comment_bottom_content_tv, "field 'comment_bottom_content_tv' and method 'clickFun'");
    target.comment_bottom_content_tv = Utils.castView(view, R.id.comment_bottom_content_tv, "field 'comment_bottom_content_tv'", TextView.class);
    // Each clickable view is kept in its own field so unbind can remove its listener later.
    view7f080086 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before calling clickFun.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    target.comment_head_iv = Utils.findRequiredViewAsType(source, R.id.comment_head_iv, "field 'comment_head_iv'", RadiusImageView.class);
    target.comment_user_nick_tv = Utils.findRequiredViewAsType(source, R.id.comment_user_nick_tv, "field 'comment_user_nick_tv'", TextView.class);
    target.comment_user_time_tv = Utils.findRequiredViewAsType(source, R.id.comment_user_time_tv, "field 'comment_user_time_tv'", TextView.class);
    target.comment_zan_num_tv = Utils.findRequiredViewAsType(source, R.id.comment_zan_num_tv, "field 'comment_zan_num_tv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.comment_unzan_img_iv, "field 'comment_unzan_img_iv' and method 'clickFun'");
    target.comment_unzan_img_iv = Utils.castView(view, R.id.comment_unzan_img_iv, "field 'comment_unzan_img_iv'", ImageView.class);
    view7f080093 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_zan_img_iv, "field 'comment_zan_img_iv' and method 'clickFun'");
    target.comment_zan_img_iv = Utils.castView(view, R.id.comment_zan_img_iv, "field 'comment_zan_img_iv'", ImageView.class);
    view7f080096 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_content_tv, "field 'comment_content_tv' and method 'clickFun'");
    target.comment_content_tv = Utils.castView(view, R.id.comment_content_tv, "field 'comment_content_tv'", TextView.class);
    view7f080089 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    // The back button is looked up only to attach the click, so no activity field is set for it.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickFun'");
    view7f0800ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  /**
   * A second call throws because target is already null. Removing the listeners stops the views
   * from calling into the activity after unbinding.
   */
  @Override
  public void unbind() {
    CommentSubActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.rv_content = null;
    target.refreshLayout = null;
    target.comment_bottom_content_tv = null;
    target.comment_head_iv = null;
    target.comment_user_nick_tv = null;
    target.comment_user_time_tv = null;
    target.comment_zan_num_tv = null;
    target.comment_unzan_img_iv = null;
    target.comment_zan_img_iv = null;
    target.comment_content_tv = null;

    view7f080086.setOnClickListener(null);
    view7f080086 = null;
    view7f080093.setOnClickListener(null);
    view7f080093 = null;
    view7f080096.setOnClickListener(null);
    view7f080096 = null;
    view7f080089.setOnClickListener(null);
    view7f080089 = null;
    view7f0800ed.setOnClickListener(null);
    view7f0800ed = null;
  }
}
