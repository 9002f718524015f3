/*
 * Lets the user enter a coupon code and redeem it in two steps, chosen by mShowCheckBoxes. The
 * first submit runs BYCouponInfoAsync, which reports back through onPostExecute and either
 * onSuccess or an error callback. On success the product name and legal check boxes appear, and
 * the button stays disabled until the required boxes are ticked. The second submit runs
 * CouponRedeemAsync; on success it starts a sync and resets the form. Editing the code sends the
 * form back to the first step, and the second-step state is saved and restored across recreation.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.PreCallServiceCheck;
import com.meltavex.meltavex2.cloud.BYCouponInfoAsync;
import com.meltavex.meltavex2.cloud.BYLicenceResponse;
import com.meltavex.meltavex2.cloud.BYRESTConnector;
import com.meltavex.meltavex2.cloud.BYSynchronizerService;
import com.meltavex.meltavex2.cloud.util.AsyncTaskResult;
import com.meltavex.meltavex2.exceptions.BYCodeAlreadyUsedException;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.model.game.BYProductCoupon;
import com.meltavex.meltavex2.ui.dialog.BYDialogCreator;

import java.io.IOException;

/**
 * Activity to get the user's coupon code and redeem it
 */
public class BYCouponRedemptionActivity extends BYAbstractActivity implements
		BYCouponInfoAsync.CouponInfoAsyncListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

	public static final String TAG = BYCouponRedemptionActivity.class.getSimpleName();
	/**
	 * Bundle keys for the second-step state, which is restored without fetching the coupon again.
	 */
	public static final String SHOW_CHECK_BOXES = "SHOW_CHECK_BOXES";
	public static final String PRODUCT_NAME = "PRODUCT_NAME";
	public static final String CHECK_BOX_LEGAL = "CHECK_BOX_LEGAL";
	public static final String CHECK_BOX_LEGAL_CUSTOM = "CHECK_BOX_LEGAL_CUSTOM";
	public static final String CUSTOM_AGREEMENT = "CUSTOM_AGREEMENT";
	/**
	 * When false the next submit fetches coupon info, when true it redeems; set by showCheckBoxes,
	 * hideCheckBoxes and recoverSavedInstance.
	 */
	boolean mShowCheckBoxes = false;
	@BindView(R.id.edit_text_licence_key)
	EditText licenceField;
	@BindView(R.id.button_submit_licence_key)
	Button buttonSubmit;
	@BindView(R.id.progress_bar_coupon)
	ProgressBar progressBar;
	@BindView(R.id.text_view_product_name)
	TextView productName;
	@BindView(R.id.check_box_legal)
	CheckBox checkBoxLegal;
	@BindView(R.id.check_box_legal_custom)
	CheckBox checkBoxLegalCustom;

	@Override
	protected int getLayout() {
		return R.layout.contentview_coupon_redemption;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must be bound before recoverSavedInstance touches them below.
		ButterKnife.bind(this);

		if (savedInstanceState != null) {
			recoverSavedInstance(savedInstanceState);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// add field listener
		licenceField.addTextChangedListener(this);
		// Listeners are attached only here, after the restore in onCreate, so the setChecked and
		// setText calls made during the restore do not trigger the handlers.
		checkBoxLegal.setOnCheckedChangeListener(this);
		checkBoxLegalCustom.setOnCheckedChangeListener(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Product name and custom agreement text are saved because the restored second step shows
		// them without asking the server again.
		outState.putBoolean(SHOW_CHECK_BOXES, mShowCheckBoxes);
		outState.putString(PRODUCT_NAME, productName.getText().toString());
		outState.putBoolean(CHECK_BOX_LEGAL, checkBoxLegal.isChecked());
		outState.putBoolean(CHECK_BOX_LEGAL_CUSTOM, checkBoxLegalCustom.isChecked());
		outState.putString(CUSTOM_AGREEMENT, checkBoxLegalCustom.getText().toString());
		super.onSaveInstanceState(outState);
	}

	private void recoverSavedInstance(final Bundle savedInstance) {
		// A missing key yields false, which keeps the form in the first step.
		mShowCheckBoxes = savedInstance.getBoolean(SHOW_CHECK_BOXES);

		if (mShowCheckBoxes) {
			productName.setText(savedInstance.getString(PRODUCT_NAME));
			checkBoxLegal.setChecked(savedInstance.getBoolean(CHECK_BOX_LEGAL));
			checkBoxLegalCustom.setChecked(savedInstance.getBoolean(CHECK_BOX_LEGAL_CUSTOM));
			checkBoxLegalCustom.setText(savedInstance.getString(CUSTOM_AGREEMENT));
			showCheckBoxes();

			final String customText = checkBoxLegalCustom.getText().toString();
			// Redeem is allowed when the legal box is ticked and the custom box is either ticked
			// or has no text, in which case it is hidden; e.g. empty custom text and a ticked
			// legal box enable the button.
			if (checkBoxLegal.isChecked() && (checkBoxLegalCustom.isChecked() || "".equals(customText))) {
				enableButton(true);
			} else {
				enableButton(false);
			}
		}
	}

	@OnClick(R.id.button_submit_licence_key)
	public void submitLicenceKey(View view) {
		// Hides the keyboard of whichever view has focus; skipped when nothing has focus.
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager inputManager =
				(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputManager != null) {
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
		String licenceString = licenceField.getText().toString();
		// Hidden again by whichever task runs, in its onPostExecute.
		progressBar.setVisibility(View.VISIBLE);

		if (!mShowCheckBoxes) {
			// request coupon info, check boxes are shown on success
			final BYCouponInfoAsync infoAsync = new BYCouponInfoAsync(this);
			// This activity is the listener that receives onPostExecute, onSuccess and the error
			// callbacks.
			infoAsync.execute(licenceString);
		} else {
			// trigger redeem of the product coupon
			final CouponRedeemAsync redeemAsync = new CouponRedeemAsync();
			redeemAsync.execute(licenceString);
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any edit of the code during the second step discards the fetched coupon: the boxes are
		// reset and the button goes back to fetching info for the new code.
		if (mShowCheckBoxes) {
			//hide checkbox, restore orig button and enable it
			hideCheckBoxes();
			enableButton(true);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final String customText = checkBoxLegalCustom.getText().toString();
		// Checked again on every toggle of either box; e.g. when a custom agreement is shown,
		// ticking only the legal box leaves the button disabled until the custom box is ticked
		// too.
		if (mShowCheckBoxes && checkBoxLegal.isChecked() && (checkBoxLegalCustom.isChecked() || "".equals(customText))) {
			enableButton(true);
		} else {
			enableButton(false);
		}
	}

	@Override
	public void onPostExecute() {
		// disable progress bar
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(BYProductCoupon coupon) {
		// The custom agreement text is set before showCheckBoxes, which shows that box only when
		// its text is not empty.
		productName.setText(coupon.getName());
		checkBoxLegalCustom.setText(coupon.getCustomAgreement());
		showCheckBoxes();
		enableButton(false);
	}

	@Override
	public void onErrorDialog(final String errorMessage) {
		BYDialogCreator.getInstance(this).createServerUserMessageError(errorMessage);
	}

	@Override
	public void onErrorTextField(String errorMessage) {
		// Shows the message inline on the code field instead of in a dialog.
		licenceField.setError(errorMessage);
	}

	private void showCheckBoxes() {
		mShowCheckBoxes = true;

		// update button
		buttonSubmit.setText(getString(R.string.product_coupon_redeem));

		// show views
		productName.setVisibility(View.VISIBLE);
		checkBoxLegal.setVisibility(View.VISIBLE);

		// do not show if a custom agreement does not passed in
		final String customText = checkBoxLegalCustom.getText().toString();
		if (!customText.equals("")) {
			checkBoxLegalCustom.setVisibility(View.VISIBLE);
		}
	}

	private void hideCheckBoxes() {
		mShowCheckBoxes = false;

		// update button
		buttonSubmit.setText(getString(R.string.okButton));

		// hide views
		productName.setVisibility(View.GONE);
		// Unticking here makes a later showCheckBoxes start with both boxes clear. The resulting
		// onCheckedChanged sees mShowCheckBoxes false and disables the button, so callers enable
		// it afterwards.
		checkBoxLegal.setChecked(false);
		checkBoxLegal.setVisibility(View.GONE);
		checkBoxLegalCustom.setChecked(false);
		checkBoxLegalCustom.setVisibility(View.GONE);
	}

	private void enableButton(boolean enable) {
		// Disabled buttons are dimmed to half opacity, enabled ones are fully opaque.
		float alpha = 1f;
		if (!enable) {
			alpha = 0.5f;
		}
		buttonSubmit.setAlpha(alpha);
		buttonSubmit.setEnabled(enable);
	}

	/**
	 * Redeem coupon
	 */
	private class CouponRedeemAsync extends AsyncTask<String, Void, AsyncTaskResult<BYLicenceResponse>> {

		@Override
		protected AsyncTaskResult<BYLicenceResponse> doInBackground(String... params) {

			// get licence string for request
			String licenceString = params[0];

			final BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);
			try {
				// validate connector
				if (!PreCallServiceCheck.getInstance(connector).serverRequestGranted(MeltaVex2.applicationContext)) {
					throw new BYMaintenanceModeException(getString(R.string.error_precall_service_message));
				}

				// The code goes straight into the query; e.g. code AB12 gives
				// RedeemProductcoupon?code=AB12.
				String urlString = String.format("RedeemProductcoupon?code=%s", licenceString);
				// get active user as default
				connector.setDefaultUser(MeltaVex2.dataManager().getUserDAO().loadUser());
				// request server
				final BYLicenceResponse response = (BYLicenceResponse) connector.requestResourceFromUserService(
					BYLicenceResponse.class, urlString, null, true, true);
				return new AsyncTaskResult<BYLicenceResponse>(response);
			} catch (Exception e) {
				// Any failure becomes an error result, handled on the UI thread in onPostExecute.
				return new AsyncTaskResult<BYLicenceResponse>(e);
			}
		}


		@Override
		protected void onPostExecute(AsyncTaskResult<BYLicenceResponse> result) {
			progressBar.setVisibility(View.GONE);

			if (result.getError() != null) {
				Exception error = result.getError();
				String errorMessage;

				String message = getString(R.string.product_coupon_default_error);
				// An already-used code is shown on the field itself with no dialog; other errors
				// map to the unreachable-server, maintenance or default coupon message.
				if (error instanceof BYCodeAlreadyUsedException) {
					licenceField.setError(getString(R.string.product_coupon_used));
					return;
				} else if (error instanceof IOException) {
					message = getString(R.string.error_server_unreachable);
				} else if (error instanceof BYMaintenanceModeException) {
					message = getString(R.string.error_precall_service_message);
				}
				errorMessage = message;
				BYDialogCreator.getInstance(BYCouponRedemptionActivity.this).createServerUserMessageError(errorMessage);
			} else {
				final BYLicenceResponse resultResponse = result.getResult();
				// A response without success shows nothing beyond hiding the progress bar.
				if (resultResponse.isSuccess()) {
					Log.d(TAG, "Coupon was redeemed successfully.");
					// synchronize user data with server
					BYSynchronizerService.sendCommand(BYCouponRedemptionActivity.this, 1);

					// update view
					hideCheckBoxes();
					// Clearing the text fires afterTextChanged, but the boxes are already hidden,
					// so that call does nothing.
					licenceField.setText("");
					// productName, hidden by hideCheckBoxes, is shown again to carry the success
					// message.
					productName.setVisibility(View.VISIBLE);
					productName.setText(R.string.product_coupon_redeemed);
					enableButton(true);
				}
			}
		}
	}
}
