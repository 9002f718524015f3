package com.meltavex.meltavex2.exceptions;

/**
 * Raised when the server refuses a product coupon or licence code because it has been redeemed
 * already.
 */
public class BYCodeAlreadyUsedException extends Exception {

    public BYCodeAlreadyUsedException(String message) {
        super(message);
    }
}
