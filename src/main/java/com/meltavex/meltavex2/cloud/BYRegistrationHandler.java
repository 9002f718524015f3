package com.meltavex.meltavex2.cloud;

/**
 * Receives the outcome of a registration or of an account upgrade, on the main thread; the
 * message is the server's text for SERVER_USER_MESSAGE.
 */
public interface BYRegistrationHandler {

    void handleResponse(BYRegistrationService.RegistrationResult result, String userMessage);
}
