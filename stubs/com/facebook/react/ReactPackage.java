package com.facebook.react;

/**
 * Stand-in for React Native's ReactPackage (React Native's native engine can't load on a JVM):
 * a set of native modules and views handed to the ReactInstanceManager. The stand-in packages
 * bring none.
 */
public interface ReactPackage {
}
