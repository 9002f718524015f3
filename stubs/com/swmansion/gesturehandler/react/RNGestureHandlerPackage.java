package com.swmansion.gesturehandler.react;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the React Native package of react-native-gesture-handler (its native part can't load on a JVM): a
 * package without modules.
 */
public class RNGestureHandlerPackage implements ReactPackage {
}
