package com.meltavex.meltavex2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import com.meltavex.meltavex2.ui.preferences.BYSharedPreferences;

/**
 * Screen helpers shared by the activities: the device class, the display height, the keyboard
 * height kept in the preferences, and locking the orientation while a request runs.
 */
public class BYApplication {

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Keeps the screen in its current orientation. */
    public static void restrictOrientationChange(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    public static void allowOrientationChange(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Stores the height the soft keyboard takes from the root view, under the key of the current
     * orientation; a difference below a quarter of the screen is no keyboard and is not stored.
     */
    public static void setKeyboardHeight(View rootView, Activity activity) {
        Rect visible = new Rect();
        rootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = rootView.getRootView().getHeight();
        int keyboardHeight = screenHeight - visible.bottom;
        if (keyboardHeight > screenHeight / 4) {
            boolean landscape = activity.getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            activity.getSharedPreferences(MeltaVex2.packageName, Context.MODE_PRIVATE).edit()
                    .putInt(landscape ? BYSharedPreferences.KEYBOARD_SIZE_LANDSCAPE
                            : BYSharedPreferences.KEYBOARD_SIZE_PORTRAIT, keyboardHeight)
                    .apply();
        }
    }
}
