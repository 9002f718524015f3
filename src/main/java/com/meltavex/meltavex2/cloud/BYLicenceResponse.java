package com.meltavex.meltavex2.cloud;

/**
 * The server's answer to the redemption of a product coupon.
 */
public class BYLicenceResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
