package com.meltavex.meltavex2.exceptions;

/**
 * Raised when a media file cannot be found, opened or played; it wraps the underlying failure.
 */
public class BYMediaPlayerException extends Exception {

    public BYMediaPlayerException(Exception cause) {
        super(cause);
    }
}
