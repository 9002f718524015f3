package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

/**
 * Stand-in for React Native's ReactInstanceManager (React Native's JavaScript engine and native
 * libraries can't load on a JVM). It follows the host activity's life; no JavaScript runs, so a
 * back press always goes to the activity's default handling, as in React Native before its
 * JavaScript has loaded.
 */
public class ReactInstanceManager {

    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;

    ReactInstanceManager(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.currentActivity = activity;
        this.defaultBackButtonImpl = defaultBackButtonImpl;
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            defaultBackButtonImpl = null;
        }
    }

    /**
     * Without a JavaScript app the back press goes to the activity's default handling.
     */
    public void onBackPressed() {
        if (defaultBackButtonImpl != null) {
            defaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * The developer menu; there is none without React Native's developer support.
     */
    public void showDevOptionsDialog() {
    }
}
