package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

/**
 * Fills in the title view of a shop product row and clears it on unbind.
 */
public class BYShopProductAdapter$ShopProductViewHolder_ViewBinding implements Unbinder {
  private BYShopProductAdapter.ShopProductViewHolder target;

  @UiThread
  public BYShopProductAdapter$ShopProductViewHolder_ViewBinding(
      BYShopProductAdapter.ShopProductViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYShopProductAdapter.ShopProductViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
  }
}
