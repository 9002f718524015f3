/*
 * Shows one shop product's details and lets a non-anonymous user buy it. The product travels in
 * the arguments bundle set by newInstance; onCreateView binds the views, renders the product,
 * creates the billing handler and asks it for the price. The handler answers through the callback
 * methods: onOkResponse stores the SkuDetails and enables the purchase button, and purchase()
 * hands those details to the billing flow. Screen orientation is locked when the billing flow
 * starts and unlocked again in onPurchaseSuccess or onPurchaseFailure. Picasso's onSuccess and
 * onError switch the ViewSwitcher from the loading spinner to the image.
 */
package com.meltavex.meltavex2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.meltavex.meltavex2.BYApplication;
import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.iap.BYBillingClientHandler;
import com.meltavex.meltavex2.model.BYShopProduct;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.concurrent.Callable;

/**
 * Serves as both the billing callback and the Picasso image-load callback, so onSuccess and
 * onError here refer to the image load, not the purchase.
 */
public class BYProductDetailFragment extends BYShopFragment implements BYBillingClientHandler.PurchaseProductCallback, Callback {

    private static final String TAG = "BYProductDetailFragment";
    /**
     * Bundle key under which newInstance stores the product and onCreateView reads it back.
     */
    private static final String PRODUCT = "PRODUCT";

    @BindView(R.id.view_switcher)
    ViewSwitcher mViewSwitcher;
    @BindView(R.id.progress_bar_load_image)
    ProgressBar mSpinner;
    @BindView(R.id.iv_product)
    ImageView mImage;
    @BindView(R.id.tv_title)
    TextView mTitle;
    @BindView(R.id.btn_purchase)
    Button mPurchaseButton;
    @BindView(R.id.webview_product)
    WebView mWebView;

    private BYBillingClientHandler mBYBillingClientHandler;

    /**
     * Stays null until onOkResponse delivers the price, and purchase() passes whatever is stored
     * here to launchBillingFlow.
     */
    private SkuDetails mSkuDetails;

    public BYProductDetailFragment() {

    }

    public static BYProductDetailFragment newInstance(BYShopProduct product) {
        BYProductDetailFragment fragment = new BYProductDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable(PRODUCT, product);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_product_detail, container, false);
        ButterKnife.bind(this, fragmentView);

        // getArguments() is null unless the fragment was built through newInstance, so this line
        // relies on that factory.
        BYShopProduct product = (BYShopProduct) getArguments().getSerializable(PRODUCT);

        // With no product, nothing is displayed and no billing handler is created or price
        // requested.
        if (product != null) {
            displayProduct(product);
            mBYBillingClientHandler = new BYBillingClientHandler(this, getContext());
            mBYBillingClientHandler.getPrice(product.getProductId());
        }

        return fragmentView;
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a back stack entry was popped, so the host handles the back press
        // itself when this fragment is the root.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    private void displayProduct(BYShopProduct product) {
        getActivity().setTitle(product.getName());

        // Only an exact empty string skips Picasso; a null URL is not equal to "" and is still
        // passed to load().
        if (!"".equals(product.getImageUrl())) {
            Picasso.get().load(product.getImageUrl()).into(mImage, this);
        } else {
            showDefaultImage();
        }

        mTitle.setText(Html.fromHtml(product.getName()));
        // The text is loaded as HTML, so the "\n" separator displays as whitespace and not as a
        // line break. loadDataWithBaseURL takes it as it is, not as URL-encoded data.
        String htmlDescription = product.getSummary() + "\n" + product.getDescription();
        mWebView.loadDataWithBaseURL(null, htmlDescription, "text/html", "UTF-8", null);
    }

    @OnClick(R.id.btn_purchase)
    public void purchase() {
        // Anonymous users are offered a registration dialog instead of the billing flow.
        boolean anonymous = MeltaVex2.dataManager().getUserDAO().loadUser().isAnonymous();

        if (!anonymous) {
            BYApplication.restrictOrientationChange((AppCompatActivity) getActivity());
            mBYBillingClientHandler.launchBillingFlow(getActivity(), mSkuDetails);
        } else {
            BYDialogCreator.getInstance(getActivity()).createFullAccountRequiredDialog(new Callable<Void>() {
                @Override
                public Void call() {
                    Intent intent = new Intent(getActivity(), BYRegisterActivity.class);
                    // The extra tells the registration screen to upgrade the existing anonymous
                    // account rather than start a new one.
                    intent.putExtra("anonymous_to_regular_registration", true);
                    startActivity(intent);
                    return null;
                }
            });
        }
    }

    @Override
    public void onSetupError() {
        String msg = getString(R.string.error_billing_setup);
        BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(msg);
    }

    @Override
    public void onEmptyResponse() {
        String msg = getString(R.string.error_no_product_found);
        BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(msg);
    }

    @Override
    public void onOkResponse(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
        // The button shows the store-formatted price string and becomes fully opaque and clickable
        // only after the price arrives.
        mPurchaseButton.setText(mSkuDetails.getPrice());
        mPurchaseButton.setAlpha(1f);
        mPurchaseButton.setEnabled(true);
    }

    @Override
    public void onPurchaseSuccess(Purchase purchase) {
        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());

        // Start Sync Service
        BYSynchronizerService.sendCommand(getContext(), 1);
    }

    @Override
    public void onPurchaseFailure(int errorCode) {
        // 1: user canceled, 7: item already owned
        if (errorCode != 1 && getActivity() != null && isAdded()) {
            String msg;
            if (errorCode == 7) {
                msg = getString(R.string.error_product_already_owned);
            } else {
                msg = getString(R.string.error_while_purchasing);
            }
            BYDialogCreator.getInstance(getActivity()).createServerUserMessageError(msg);
        }

        BYApplication.allowOrientationChange((AppCompatActivity) getActivity());
    }

    @Override
    public void onSuccess() {
        // The switcher starts on the spinner; showNext runs only from there, so a repeated
        // callback cannot flip the switcher back to the spinner.
        if (mViewSwitcher.getCurrentView() == mSpinner) {
            mViewSwitcher.showNext();
        }
    }

    @Override
    public void onError(Exception e) {
        showDefaultImage();
    }

    private void showDefaultImage() {
        // Same guard as onSuccess: the placeholder is set and shown only while the spinner is
        // still visible.
        if (mViewSwitcher.getCurrentView() == mSpinner) {
            mImage.setImageResource(R.drawable.shop_placeholder_icon);
            mViewSwitcher.showNext();
        }
    }
}
