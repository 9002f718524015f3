/*
 * Shows the name of a product coupon with a legal agreement checkbox and an optional custom
 * agreement checkbox. The positive button stays disabled and half transparent until the required
 * boxes are checked. The dialog listens to both boxes and re-evaluates the button on every change.
 * The coupon travels in the arguments and is read back in onCreateView. A positive click asks a
 * BYRegisterActivity host to register, then dismisses.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.game.BYProductCoupon;
import com.meltavex.meltavex2.ui.BYRegisterActivity;

public class BYProductCouponDialog extends BYAlertDialog implements CompoundButton.OnCheckedChangeListener {
    public Button buttonPositive;
    public CheckBox checkBoxLegal;
    public CheckBox checkBoxLegalCustom;
    private BYProductCoupon coupon;
    public TextView productName;

    /**
     * Storing the coupon in the arguments under "COUPON" lets onCreateView read it back after
     * recreation as well.
     */
    public static BYProductCouponDialog newInstance(BYProductCoupon coupon) {
        BYProductCouponDialog frag = new BYProductCouponDialog();

        Bundle args = new Bundle(1);
        args.putSerializable("COUPON", coupon);

        frag.setArguments(args);

        return frag;
    }

    /**
     * The button is enabled only when the legal box is checked and either the custom box is
     * checked or its label is empty. Example: legal checked with an unchecked custom box labelled
     * with an agreement gives disabled; checking the custom box enables it.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String text = checkBoxLegalCustom.getText().toString();
        if (!checkBoxLegal.isChecked() || !(checkBoxLegalCustom.isChecked() || "".equals(text))) {
            buttonPositive.setAlpha(0.5f);
            buttonPositive.setEnabled(false);
            return;
        }
        buttonPositive.setAlpha(1.0f);
        buttonPositive.setEnabled(true);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        coupon = (BYProductCoupon) getArguments().getSerializable("COUPON");

        super.setTitle(getString(R.string.product_coupon_dialog_title));

        super.setCustomView(R.layout.dialog_product_coupon, new BYAlertDialog.BYViewStubHandler() {
            public void onPostInflation(View view) {
                productName = (TextView) view.findViewById(R.id.text_view_product_name);
                productName.setText(coupon.getName());

                checkBoxLegal = (CheckBox) view.findViewById(R.id.check_box_legal);
                checkBoxLegal.setOnCheckedChangeListener(BYProductCouponDialog.this);

                checkBoxLegalCustom = (CheckBox) view.findViewById(R.id.check_box_legal_custom);
                checkBoxLegalCustom.setOnCheckedChangeListener(BYProductCouponDialog.this);

                // An empty custom agreement hides the custom box.
                if ("".equals(coupon.getCustomAgreement())) {
                    checkBoxLegalCustom.setVisibility(View.GONE);
                } else {
                    checkBoxLegalCustom.setVisibility(View.VISIBLE);
                    checkBoxLegalCustom.setText(coupon.getCustomAgreement());
                }

                // Starts disabled; only onCheckedChanged can enable it.
                buttonPositive = (Button) view.findViewById(R.id.dialog_fragment_footer_positive_button);
                buttonPositive.setAlpha(0.5f);
                buttonPositive.setEnabled(false);
            }
        });

        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    /**
     * With a host that is not BYRegisterActivity the click only dismisses.
     */
    protected void performPositiveOnClick(String str) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BYRegisterActivity) {
            ((BYRegisterActivity) activity).register();
        }
        dismiss();
    }
}
