package com.facebook.soloader;

import android.content.Context;

/**
 * Stand-in for SoLoader (it loads React Native's native libraries, which don't exist on a JVM):
 * there is nothing to load.
 */
public class SoLoader {

    public static void init(Context context, boolean nativeExopackage) {
    }
}
