/*
 * Connects a BYProductDetailFragment to its inflated layout: the constructor finds six views by
 * id, casts them into the fragment's fields, and routes clicks on the purchase button to
 * purchase(). unbind() clears those fields and the click listener, and may be called only once per
 * binding.
 */
package com.meltavex.meltavex2.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

public class BYProductDetailFragment_ViewBinding implements Unbinder {
  private BYProductDetailFragment target;

  /**
   * Holds the purchase button so unbind() can remove its click listener.
   */
  private View view2131296317;

  @UiThread
  public BYProductDetailFragment_ViewBinding(final BYProductDetailFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view has another type; the quoted field description is
    // used in that error message.
    target.mViewSwitcher = Utils.findRequiredViewAsType(source, R.id.view_switcher, "field 'mViewSwitcher'", ViewSwitcher.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.progress_bar_load_image, "field 'mSpinner'", ProgressBar.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.iv_product, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_purchase, "field 'mPurchaseButton' and method 'purchase'");
    target.mPurchaseButton = Utils.castView(view, R.id.btn_purchase, "field 'mPurchaseButton'", Button.class);
    view2131296317 = view;
    // The debouncing listener suppresses rapid repeat clicks, which keeps one tap from starting
    // the billing flow twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.purchase();
      }
    });
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview_product, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYProductDetailFragment target = this.target;
    // Clearing target first makes a second unbind() throw instead of touching already-nulled
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewSwitcher = null;
    target.mSpinner = null;
    target.mImage = null;
    target.mTitle = null;
    target.mPurchaseButton = null;
    target.mWebView = null;

    // Removing the listener drops the button's reference back to the fragment.
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
  }
}
