package com.meltavex.meltavex2.cloud;

import android.os.AsyncTask;

import com.meltavex.meltavex2.MeltaVex2;
import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.authorization.PreCallServiceCheck;
import com.meltavex.meltavex2.cloud.util.AsyncTaskResult;
import com.meltavex.meltavex2.exceptions.BYCodeAlreadyUsedException;
import com.meltavex.meltavex2.exceptions.BYMaintenanceModeException;
import com.meltavex.meltavex2.model.game.BYProductCoupon;

import java.io.IOException;

/**
 * Looks a product coupon code up on the server and tells the listener which product it unlocks.
 * A used code is reported on the text field; a code the server refuses, network and maintenance
 * failures in a dialog with the app's own message.
 */
public class BYCouponInfoAsync extends AsyncTask<String, Void, AsyncTaskResult<BYProductCoupon>> {

    public interface CouponInfoAsyncListener {
        void onPostExecute();

        void onSuccess(BYProductCoupon productCoupon);

        void onErrorDialog(String message);

        void onErrorTextField(String message);
    }

    private final CouponInfoAsyncListener listener;

    public BYCouponInfoAsync(CouponInfoAsyncListener listener) {
        this.listener = listener;
    }

    @Override
    protected AsyncTaskResult<BYProductCoupon> doInBackground(String... codes) {
        BYRESTConnector connector = BYRESTConnector.getInstance(MeltaVex2.applicationContext);
        try {
            if (!PreCallServiceCheck.getInstance(connector).serverRequestGranted(MeltaVex2.applicationContext)) {
                throw new BYMaintenanceModeException(MeltaVex2.applicationContext.getString(R.string.error_precall_service_message));
            }
            BYProductCoupon coupon = (BYProductCoupon) connector.requestResource(
                    "/Coupon/info?code=" + BYRESTConnector.encode(codes[0]), BYProductCoupon.class, null, false);
            return new AsyncTaskResult<>(coupon);
        } catch (Exception e) {
            return new AsyncTaskResult<>(e);
        }
    }

    @Override
    protected void onPostExecute(AsyncTaskResult<BYProductCoupon> result) {
        listener.onPostExecute();
        Exception error = result.getError();
        if (error == null && result.getResult() != null) {
            listener.onSuccess(result.getResult());
        } else if (error instanceof BYCodeAlreadyUsedException) {
            listener.onErrorTextField(MeltaVex2.applicationContext.getString(R.string.product_coupon_used));
        } else if (error instanceof IOException) {
            listener.onErrorDialog(MeltaVex2.applicationContext.getString(R.string.error_server_unreachable));
        } else if (error instanceof BYMaintenanceModeException) {
            listener.onErrorDialog(MeltaVex2.applicationContext.getString(R.string.error_precall_service_message));
        } else {
            listener.onErrorDialog(MeltaVex2.applicationContext.getString(R.string.product_coupon_default_error));
        }
    }
}
