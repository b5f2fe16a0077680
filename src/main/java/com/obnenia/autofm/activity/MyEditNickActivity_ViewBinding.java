/*
 * Connects MyEditNickActivity to its layout. It fills the title, nickname input, counter and
 * submit fields from the source view, and routes clicks on submit and back to OnClickFun through
 * debouncing listeners. The one-argument constructor uses the window's decor view. unbind nulls
 * the fields and removes both listeners.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;

public class MyEditNickActivity_ViewBinding implements Unbinder {
  private MyEditNickActivity target;

  private View tvSubmitView;

  private View ivBackView;

  @UiThread
  public MyEditNickActivity_ViewBinding(MyEditNickActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyEditNickActivity_ViewBinding(final MyEditNickActivity target, View source) {
    this.target = target;

    View view;
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    target.et_edit_nick = Utils.findRequiredViewAsType(source, R.id.et_edit_nick, "field 'et_edit_nick'", EditText.class);
    target.tv_edit_nick_count = Utils.findRequiredViewAsType(source, R.id.tv_edit_nick_count, "field 'tv_edit_nick_count'", TextView.class);
    // The submit view is looked up once and serves as both the tv_submit field and a click target.
    // The description text names both uses for the error raised if the view is missing.
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'tv_submit' and method 'OnClickFun'");
    target.tv_submit = Utils.castView(view, R.id.tv_submit, "field 'tv_submit'", TextView.class);
    tvSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickFun(p0);
      }
    });
    // The back icon has no field, only the click route, so it is kept just for unbind.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'OnClickFun'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickFun(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyEditNickActivity target = this.target;
    // A second unbind throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.et_edit_nick = null;
    target.tv_edit_nick_count = null;
    target.tv_submit = null;

    tvSubmitView.setOnClickListener(null);
    tvSubmitView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
