/*
 * Stand-in for the Crashlytics crash-reporting service, which is not served here: a plain
 * replacement that keeps what it is given in the device log instead of sending it.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logException", throwable);
    }
}
