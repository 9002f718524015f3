package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/**
 * Stand-in for React Native's MainReactPackage (React Native can't load on a JVM): the package
 * of React Native's own modules.
 */
public class MainReactPackage implements ReactPackage {
}
