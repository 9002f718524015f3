package com.meltavex.meltavex2.logical.learnmethod;

import java.io.Serializable;

/**
 * Erzeugt die ausgewählte Lernmethode, welche vom Nutzer in den MeltaVex-Einstellungen festgelegt wurde.
 * 
 */
public abstract class BYLearnMethodFactory implements Serializable {

    public static enum Method {
        EXAM,
        RANDOM,
        LONG_TERM_MEMORY,
    }

    /**
     * Each subclass declares its own method field, which hides this one, so the value seen depends
     * on the static type used.
     */
    public Method method;

    public BYLearnMethodFactory(){}

    public abstract BYLearnMethod createLearnMethod();
}
