/*
 * Connects LoginSelectActivity to its layout: it finds the skip button, the phone button and the
 * WeChat icon. Only the skip button is stored in an activity field. Each view gets a debouncing
 * listener that forwards to clickFun, so rapid double taps do not run an action twice. The view
 * references are kept so that unbind can detach the listeners and clear the field.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;

public class LoginSelectActivity_ViewBinding implements Unbinder {
  private LoginSelectActivity target;

  /**
   * Clicked views are held here only so unbind can remove their listeners.
   */
  private View view2131230826;

  private View view2131230825;

  private View view2131230985;

  public LoginSelectActivity_ViewBinding(LoginSelectActivity target) {
    // Binds against the window's decor view, so the layout must already be set; onCreate calls
    // ButterKnife.bind after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public LoginSelectActivity_ViewBinding(final LoginSelectActivity target, View source) {
    this.target = target;

    View view;
    // The skip button is both a field and a click target, so it is found once and then cast for
    // the field. The description string is used in the error thrown if the view is absent.
    view = Utils.findRequiredView(source, R.id.btn_login_jump, "field 'btn_login_jump' and method 'clickFun'");
    target.btn_login_jump = Utils.castView(view, R.id.btn_login_jump, "field 'btn_login_jump'", Button.class);
    view2131230826 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_phone, "method 'clickFun'");
    view2131230825 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_login_wechat, "method 'clickFun'");
    view2131230985 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginSelectActivity target = this.target;
    // A second unbind throws instead of failing on the nulled views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's reference to the view.
    target.btn_login_jump = null;

    // Removing each listener stops clicks from reaching the activity after unbinding.
    view2131230826.setOnClickListener(null);
    view2131230826 = null;
    view2131230825.setOnClickListener(null);
    view2131230825 = null;
    view2131230985.setOnClickListener(null);
    view2131230985 = null;
  }
}
