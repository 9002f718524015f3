package com.swmansion.reanimated;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the React Native package of react-native-reanimated (its native part can't load on a JVM): a
 * package without modules.
 */
public class ReanimatedPackage implements ReactPackage {
}
