package com.meltavex.meltavex2.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

/**
 * Static view helpers: tinting icons, reading and locking the screen orientation, and a simulated
 * tap that puts the cursor into a web view's text field and brings up the keyboard.
 */
public class BYViewUtil {

    /**
     * Tints the drawable itself with the colour resource and returns it; a menu item without an
     * icon gives null, which is returned as is.
     */
    public static Drawable tintItemIcon(Context context, Drawable icon, int colorRes) {
        if (icon == null) {
            return null;
        }
        icon.mutate().setColorFilter(new PorterDuffColorFilter(
                ContextCompat.getColor(context, colorRes), PorterDuff.Mode.SRC_IN));
        return icon;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Keeps the activity in the orientation it has now until unlockOrientation.
     */
    public static void lockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    public static void unlockOrientation(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Sends a tap (down and up) at the given point of the web view, in pixels, then asks for the
     * soft keyboard for it.
     */
    public static void simulateTapOnWebviewToShowKeyboard(Context context, WebView webView, float x, int y) {
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0);
        webView.dispatchTouchEvent(down);
        webView.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();

        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
    }
}
