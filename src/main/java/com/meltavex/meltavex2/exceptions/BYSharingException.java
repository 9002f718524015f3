package com.meltavex.meltavex2.exceptions;

/**
 * Raised when the server refuses to share a lesson, e.g. because the lesson has not been
 * synchronized yet.
 */
public class BYSharingException extends Exception {

    public BYSharingException(String message) {
        super(message);
    }
}
