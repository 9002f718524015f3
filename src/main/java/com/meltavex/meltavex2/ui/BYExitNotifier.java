package com.meltavex.meltavex2.ui;

/**
 * Tells the screens on the back stack that the app is being left: the screen that exits sets the
 * flag, and each screen below it finishes in onActivityResult while the flag is set.
 */
public class BYExitNotifier {

    private static BYExitNotifier instance;

    private boolean exitting = false;

    private BYExitNotifier() {
    }

    public static synchronized BYExitNotifier getInstance() {
        if (instance == null) {
            instance = new BYExitNotifier();
        }
        return instance;
    }

    public void doExit(boolean exit) {
        this.exitting = exit;
    }

    public boolean isExitting() {
        return exitting;
    }
}
