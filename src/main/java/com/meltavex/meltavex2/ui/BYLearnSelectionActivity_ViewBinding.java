/*
 * Connects the learn-selection activity's pager and tab fields to views by id and clears them on
 * unbind. A second unbind is rejected.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;
import com.google.android.material.tabs.TabLayout;

public class BYLearnSelectionActivity_ViewBinding implements Unbinder {
  private BYLearnSelectionActivity target;

  @UiThread
  public BYLearnSelectionActivity_ViewBinding(BYLearnSelectionActivity target) {
    // Without an explicit root view, views are looked up in the whole window's decor view, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYLearnSelectionActivity_ViewBinding(BYLearnSelectionActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYLearnSelectionActivity target = this.target;
    // target is cleared on the first call, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.mTabLayout = null;
  }
}
