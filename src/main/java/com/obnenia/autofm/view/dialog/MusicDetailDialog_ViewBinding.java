/*
 * Binds the eight MusicDetailDialog view fields, including the share icon, to views found by id in
 * the inflated layout, and sets them back to null on unbind. Every lookup is required, so a layout
 * that lacks one of these ids, or gives one of them another type, fails at bind time instead of
 * leaving a null field. unbind works once; a second call throws because the target reference is
 * already cleared.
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

public class MusicDetailDialog_ViewBinding implements Unbinder {
  private MusicDetailDialog target;

  @UiThread
  public MusicDetailDialog_ViewBinding(MusicDetailDialog target, View source) {
    this.target = target;

    // Each quoted field name is used in the exception message when its lookup fails.
    target.iv_music_dialog_close = Utils.findRequiredViewAsType(source, R.id.iv_music_dialog_close, "field 'iv_music_dialog_close'", ImageView.class);
    target.iv_music_dialog_share = Utils.findRequiredViewAsType(source, R.id.iv_music_dialog_share, "field 'iv_music_dialog_share'", ImageView.class);
    target.iv_music_dialog_like = Utils.findRequiredViewAsType(source, R.id.iv_music_dialog_like, "field 'iv_music_dialog_like'", ImageView.class);
    target.iv_music_dialog_logo = Utils.findRequiredViewAsType(source, R.id.iv_music_dialog_logo, "field 'iv_music_dialog_logo'", ImageView.class);
    target.tv_music_dialog_name = Utils.findRequiredViewAsType(source, R.id.tv_music_dialog_name, "field 'tv_music_dialog_name'", TextView.class);
    target.tv_music_dialog_play_times = Utils.findRequiredViewAsType(source, R.id.tv_music_dialog_play_times, "field 'tv_music_dialog_play_times'", TextView.class);
    target.tv_music_dialog_length = Utils.findRequiredViewAsType(source, R.id.tv_music_dialog_length, "field 'tv_music_dialog_length'", TextView.class);
    target.tv_music_dialog_update_time = Utils.findRequiredViewAsType(source, R.id.tv_music_dialog_update_time, "field 'tv_music_dialog_update_time'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MusicDetailDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target before clearing the fields lets the null check above reject a repeated
    // unbind.
    this.target = null;

    // Clearing the fields releases the dialog's references to views that are no longer bound.
    target.iv_music_dialog_close = null;
    target.iv_music_dialog_share = null;
    target.iv_music_dialog_like = null;
    target.iv_music_dialog_logo = null;
    target.tv_music_dialog_name = null;
    target.tv_music_dialog_play_times = null;
    target.tv_music_dialog_length = null;
    target.tv_music_dialog_update_time = null;
  }
}
