package com.meltavex.meltavex2.logical.learnmethod;

/**
 * Varianten der Lernmethoden. Die Id wird als int in den Einstellungen (randomMethodVariant,
 * longTermMemoryMethodVariant) und in der Lernsitzungs-Statistik gespeichert.
 */
public enum BYLearnMethodVariant {
    /** The method as it is, without prediction. */
    ORIGIN(0),
    /** Random mode: inside the drawn box, cards likely to be answered wrong come more often. */
    RANDOM_VARIANT_PREDICTION(1),
    /** Long-term memory: a right answer with a low prediction makes the card due sooner. */
    LONG_TERM_MEMORY_VARIANT_DRAW_SOONER(2);

    private final int id;

    BYLearnMethodVariant(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * An unknown id gives ORIGIN.
     */
    public static BYLearnMethodVariant getVariantById(int id) {
        for (BYLearnMethodVariant variant : values()) {
            if (variant.id == id) {
                return variant;
            }
        }
        return ORIGIN;
    }
}
