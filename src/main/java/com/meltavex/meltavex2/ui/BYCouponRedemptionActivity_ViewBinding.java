package com.meltavex.meltavex2.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.meltavex2.R;

/**
 * Binds the coupon screen's views to the activity's fields, sends clicks on the submit button to
 * submitLicenceKey, and clears both again when unbound.
 */
public class BYCouponRedemptionActivity_ViewBinding implements Unbinder {
  private BYCouponRedemptionActivity target;

  /**
   * Keeps the submit button so unbind can detach its click listener.
   */
  private View viewButtonSubmit;

  @UiThread
  public BYCouponRedemptionActivity_ViewBinding(BYCouponRedemptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BYCouponRedemptionActivity_ViewBinding(final BYCouponRedemptionActivity target, View source) {
    this.target = target;

    View view;
    target.licenceField = Utils.findRequiredViewAsType(source, R.id.edit_text_licence_key, "field 'licenceField'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_submit_licence_key, "field 'buttonSubmit' and method 'submitLicenceKey'");
    target.buttonSubmit = Utils.castView(view, R.id.button_submit_licence_key, "field 'buttonSubmit'", Button.class);
    viewButtonSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submitLicenceKey(clickedView);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_coupon, "field 'progressBar'", ProgressBar.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.text_view_product_name, "field 'productName'", TextView.class);
    target.checkBoxLegal = Utils.findRequiredViewAsType(source, R.id.check_box_legal, "field 'checkBoxLegal'", CheckBox.class);
    target.checkBoxLegalCustom = Utils.findRequiredViewAsType(source, R.id.check_box_legal_custom, "field 'checkBoxLegalCustom'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BYCouponRedemptionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.licenceField = null;
    target.buttonSubmit = null;
    target.progressBar = null;
    target.productName = null;
    target.checkBoxLegal = null;
    target.checkBoxLegalCustom = null;

    viewButtonSubmit.setOnClickListener(null);
    viewButtonSubmit = null;
  }
}
