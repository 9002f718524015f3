package com.reactcommunity.rnlocalize;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the React Native package of react-native-localize (its native part can't load on a JVM): a
 * package without modules.
 */
public class RNLocalizePackage implements ReactPackage {
}
