/*
 * Sets the view holder's mTitle from the tv_title view inside the given item view, and unbind()
 * clears it; calling unbind() twice throws IllegalStateException because the target is nulled on
 * the first call.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYShopCategoryAdapter$ShopCategoryViewHolder_ViewBinding implements Unbinder {
  private BYShopCategoryAdapter.ShopCategoryViewHolder target;

  @UiThread
  public BYShopCategoryAdapter$ShopCategoryViewHolder_ViewBinding(
      BYShopCategoryAdapter.ShopCategoryViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYShopCategoryAdapter.ShopCategoryViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
