/*
 * Connects LoginVerifCodeActivity to its layout: the code input, phone label and resend label go
 * into activity fields. Debouncing listeners on the resend label and the close icon forward to
 * clickFun. unbind clears those fields and detaches the listeners, and throws if called twice.
 */
package com.obnenia.autofm.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;
import com.obnenia.autofm.view.VerificationCodeInput;

public class LoginVerifCodeActivity_ViewBinding implements Unbinder {
  private LoginVerifCodeActivity target;

  /**
   * These hold the clickable views only so unbind can remove their listeners.
   */
  private View view2131231371;

  private View view2131230968;

  public LoginVerifCodeActivity_ViewBinding(LoginVerifCodeActivity target) {
    // Uses the decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public LoginVerifCodeActivity_ViewBinding(final LoginVerifCodeActivity target, View source) {
    this.target = target;

    View view;
    // Finds and casts in one step; a missing view or wrong type throws with the field description.
    target.verificationCodeInput = Utils.findRequiredViewAsType(source, R.id.verificationCodeInput, "field 'verificationCodeInput'", VerificationCodeInput.class);
    target.tv_send_phone = Utils.findRequiredViewAsType(source, R.id.tv_send_phone, "field 'tv_send_phone'", TextView.class);
    // The resend label is both a field and a click target, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.tv_send_again, "field 'tv_send_again' and method 'clickFun'");
    target.tv_send_again = Utils.castView(view, R.id.tv_send_again, "field 'tv_send_again'", TextView.class);
    view2131231371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickFun'");
    view2131230968 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  public void unbind() {
    LoginVerifCodeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated unbind hits the check above.
    this.target = null;

    // Drops the activity's view references.
    target.verificationCodeInput = null;
    target.tv_send_phone = null;
    target.tv_send_again = null;

    // Detaching the listeners stops clicks from reaching clickFun on an unbound activity.
    view2131231371.setOnClickListener(null);
    view2131231371 = null;
    view2131230968.setOnClickListener(null);
    view2131230968 = null;
  }
}
