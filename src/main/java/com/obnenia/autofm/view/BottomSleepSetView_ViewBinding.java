/*
 * Wires six view fields of a BottomSleepSetView to children of a source view by resource id, and
 * clears them again. The constructor looks up each required view and casts it to its declared
 * widget type. unbind nulls the same fields and the stored target, so each binding can be unbound
 * once.
 */
package com.obnenia.autofm.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;

public class BottomSleepSetView_ViewBinding implements Unbinder {
  private BottomSleepSetView target;

  /**
   * Utils.findRequiredViewAsType fails if an id is missing or has another widget type, so the
   * source layout must hold all six ids.
   */
  public BottomSleepSetView_ViewBinding(BottomSleepSetView target, View source) {
    this.target = target;

    target.sb_sleep_set = Utils.findRequiredViewAsType(source, R.id.sb_sleep_set, "field 'sb_sleep_set'", SeekBar.class);
    target.pb_slpeep_set = Utils.findRequiredViewAsType(source, R.id.pb_slpeep_set, "field 'pb_slpeep_set'", ProgressBar.class);
    target.tv_set_time = Utils.findRequiredViewAsType(source, R.id.tv_set_time, "field 'tv_set_time'", TextView.class);
    target.iv_bottom_sleep_set = Utils.findRequiredViewAsType(source, R.id.iv_bottom_sleep_set, "field 'iv_bottom_sleep_set'", ImageView.class);
    target.rl_slide_area = Utils.findRequiredViewAsType(source, R.id.rl_slide_area, "field 'rl_slide_area'", RelativeLayout.class);
    target.rl_bottom_sleep_close = Utils.findRequiredViewAsType(source, R.id.rl_bottom_sleep_close, "field 'rl_bottom_sleep_close'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BottomSleepSetView target = this.target;
    // A second unbind finds target already null and throws rather than silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sb_sleep_set = null;
    target.pb_slpeep_set = null;
    target.tv_set_time = null;
    target.iv_bottom_sleep_set = null;
    target.rl_slide_area = null;
    target.rl_bottom_sleep_close = null;
  }
}
