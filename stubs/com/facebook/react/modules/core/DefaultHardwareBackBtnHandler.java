package com.facebook.react.modules.core;

/**
 * Stand-in for React Native's DefaultHardwareBackBtnHandler (React Native can't load on a JVM):
 * the activity's own back handling, used when the JavaScript app doesn't take the back press.
 */
public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
