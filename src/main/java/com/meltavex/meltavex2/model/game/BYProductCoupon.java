package com.meltavex.meltavex2.model.game;

import java.io.Serializable;

/**
 * A product coupon as the server describes it when its code is looked up: the name of the product
 * it unlocks and the text of an extra agreement the user must accept (empty when there is none).
 * Read with Gson; it travels in a dialog's arguments, hence Serializable.
 */
public class BYProductCoupon implements Serializable {

    private String name;
    private String customAgreement;

    public String getName() {
        return name;
    }

    public String getCustomAgreement() {
        return customAgreement;
    }
}
