package com.RNFetchBlob;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for the React Native package of react-native-fetch-blob (its native part can't load on a JVM): a
 * package without modules.
 */
public class RNFetchBlobPackage implements ReactPackage {
}
