package com.meltavex.meltavex2.model;

/**
 * Features a user right can unlock.
 */
public enum BYFeatureType {
    MOBILEFORMATTING
}
