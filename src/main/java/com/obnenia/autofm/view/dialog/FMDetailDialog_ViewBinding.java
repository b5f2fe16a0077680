/*
 * Binds the five FMDetailDialog view fields to views found by id in the inflated layout, and sets
 * them back to null on unbind. The constructor does all lookups at once. unbind may be called only
 * once; a second call finds the target already cleared and throws.
 */
package com.obnenia.autofm.view.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;

public class FMDetailDialog_ViewBinding implements Unbinder {
  private FMDetailDialog target;

  @UiThread
  public FMDetailDialog_ViewBinding(FMDetailDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or has another view type. The quoted field
    // name goes into that error message.
    target.iv_fm_detail_dialog_logo = Utils.findRequiredViewAsType(source, R.id.iv_fm_detail_dialog_logo, "field 'iv_fm_detail_dialog_logo'", ImageView.class);
    target.iv_fm_detail_dialog_close = Utils.findRequiredViewAsType(source, R.id.iv_fm_detail_dialog_close, "field 'iv_fm_detail_dialog_close'", ImageView.class);
    target.tv_fm_detail_dialog_name = Utils.findRequiredViewAsType(source, R.id.tv_fm_detail_dialog_name, "field 'tv_fm_detail_dialog_name'", TextView.class);
    target.tv_fm_detail_dialog_des = Utils.findRequiredViewAsType(source, R.id.tv_fm_detail_dialog_des, "field 'tv_fm_detail_dialog_des'", TextView.class);
    target.tv_fm_detail_dialog_subscribe = Utils.findRequiredViewAsType(source, R.id.tv_fm_detail_dialog_subscribe, "field 'tv_fm_detail_dialog_subscribe'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FMDetailDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields makes a repeated unbind fail at the check
    // above.
    this.target = null;

    target.iv_fm_detail_dialog_logo = null;
    target.iv_fm_detail_dialog_close = null;
    target.tv_fm_detail_dialog_name = null;
    target.tv_fm_detail_dialog_des = null;
    target.tv_fm_detail_dialog_subscribe = null;
  }
}
