package com.meltavex.meltavex2.model;

/**
 * Kind of filecard edited in the filecard form.
 */
public enum BYFilecardType {
    TEXT,
    MULTIPLE_CHOICE,
    UNSUPPORTED
}
