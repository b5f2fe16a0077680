/*
 * Fills testActivity's banner and recycler view fields from a view tree, throwing if either view
 * is missing or of the wrong type, and clears both fields again in unbind.
 */
package com.obnenia.autofm.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;
import com.youth.banner.Banner;

public class testActivity_ViewBinding implements Unbinder {
  private testActivity target;

  public testActivity_ViewBinding(testActivity target) {
    // Uses the window's decor view as the root, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  public testActivity_ViewBinding(testActivity target, View source) {
    this.target = target;

    target.mBanner = Utils.findRequiredViewAsType(source, R.id.ban, "field 'mBanner'", Banner.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    testActivity target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBanner = null;
    target.recyclerview = null;
  }
}
