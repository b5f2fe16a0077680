/*
 * Binds SearchAllFragment's annotated fields to views in the given layout and routes clicks on
 * both "go all" rows to clickFun. unbind clears every field and removes both listeners, and may
 * run only once per binding.
 */
package com.obnenia.autofm.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;

public class SearchAllFragment_ViewBinding implements Unbinder {
  private SearchAllFragment target;

  private View llGoAllMusicView;
  private View llGoAllFmView;

  @UiThread
  public SearchAllFragment_ViewBinding(final SearchAllFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the field if the id is missing or the
    // view has another type.
    target.lv_content_fm = Utils.findRequiredViewAsType(source, R.id.lv_content_fm, "field 'lv_content_fm'", ListView.class);
    target.lv_content_music = Utils.findRequiredViewAsType(source, R.id.lv_content_music, "field 'lv_content_music'", ListView.class);
    target.ll_fm_root = Utils.findRequiredViewAsType(source, R.id.ll_fm_root, "field 'll_fm_root'", LinearLayout.class);
    target.ll_music_root = Utils.findRequiredViewAsType(source, R.id.ll_music_root, "field 'll_music_root'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.ll_go_all_music, "field 'll_go_all_music' and method 'clickFun'");
    target.ll_go_all_music = Utils.castView(view, R.id.ll_go_all_music, "field 'll_go_all_music'", LinearLayout.class);
    // Kept so unbind can later detach this row's listener.
    llGoAllMusicView = view;
    // DebouncingOnClickListener drops further clicks that arrive right after one is handled, so a
    // quick double tap switches tabs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_go_all_fm, "field 'll_go_all_fm' and method 'clickFun'");
    target.ll_go_all_fm = Utils.castView(view, R.id.ll_go_all_fm, "field 'll_go_all_fm'", LinearLayout.class);
    llGoAllFmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickFun(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchAllFragment target = this.target;
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to the old layout.
    target.lv_content_fm = null;
    target.lv_content_music = null;
    target.ll_fm_root = null;
    target.ll_music_root = null;
    target.ll_go_all_music = null;
    target.ll_go_all_fm = null;

    // Removing the listeners stops the views from holding this binding and the fragment through
    // their callbacks.
    llGoAllMusicView.setOnClickListener(null);
    llGoAllMusicView = null;
    llGoAllFmView.setOnClickListener(null);
    llGoAllFmView = null;
  }
}
