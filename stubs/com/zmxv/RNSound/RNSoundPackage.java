package com.zmxv.RNSound;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the React Native package of react-native-sound (its native part can't load on a JVM): a
 * package without modules.
 */
public class RNSoundPackage implements ReactPackage {
}
