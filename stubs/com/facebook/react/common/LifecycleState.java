package com.facebook.react.common;

/**
 * Stand-in for React Native's LifecycleState (React Native can't load on a JVM): where the host
 * activity is in its life.
 */
public enum LifecycleState {
    RESUMED
}
