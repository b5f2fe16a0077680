/*
 * Binds WebviewDialog's web view field from the inflated layout and clears it again on unbind. The
 * constructor fills the field. unbind nulls it and can run once.
 */
package com.obnenia.autofm.view.dialog;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;
import com.obnenia.autofm.view.webview.MyWebView;

public class WebviewDialog_ViewBinding implements Unbinder {
  private WebviewDialog target;

  @UiThread
  public WebviewDialog_ViewBinding(WebviewDialog target, View source) {
    this.target = target;

    // Throws if the layout lacks this id or the view is not a MyWebView.
    target.webview_dialog = Utils.findRequiredViewAsType(source, R.id.webview_dialog, "field 'webview_dialog'", MyWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WebviewDialog target = this.target;
    // The target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview_dialog = null;
  }
}
