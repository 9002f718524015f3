package com.meltavex.meltavex2.ui.dialog;

/**
 * Implemented by activities that want to hear which dialog button was pressed: BYAlertDialog calls
 * onButtonClick with the id given to the button, if the button has one.
 */
public interface BYDialogEventReceiver {

    void onButtonClick(String buttonId);
}
