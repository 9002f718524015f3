package com.meltavex.meltavex2.exceptions;

/**
 * Raised when a server call is refused because the server is in maintenance mode; the message is
 * the text shown to the user.
 */
public class BYMaintenanceModeException extends Exception {

    public BYMaintenanceModeException(String message) {
        super(message);
    }
}
