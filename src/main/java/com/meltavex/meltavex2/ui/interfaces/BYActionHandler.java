package com.meltavex.meltavex2.ui.interfaces;

/**
 * An action run when something is done, e.g. when the image viewer is tapped to close.
 */
public interface BYActionHandler {

    void handle();
}
