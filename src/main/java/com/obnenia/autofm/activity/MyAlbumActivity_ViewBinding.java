/*
 * Connects MyAlbumActivity to its layout. The constructor finds the ViewPager and the close icon
 * under the source view, stores the pager in the activity, and sends close-icon clicks through a
 * debouncing listener to clickFun. The one-argument constructor uses the window's decor view as
 * the source. unbind clears the references and the listener.
 */
package com.obnenia.autofm.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obnenia.autofm.R;

public class MyAlbumActivity_ViewBinding implements Unbinder {
  private MyAlbumActivity target;

  private View ivCloseView;

  @UiThread
  public MyAlbumActivity_ViewBinding(MyAlbumActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAlbumActivity_ViewBinding(final MyAlbumActivity target, View source) {
    this.target = target;

    View view;
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickFun'");
    ivCloseView = view;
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
    MyAlbumActivity target = this.target;
    // A second unbind throws, because target is nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;

    ivCloseView.setOnClickListener(null);
    ivCloseView = null;
  }
}
