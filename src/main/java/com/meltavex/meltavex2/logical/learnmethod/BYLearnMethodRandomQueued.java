package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.model.BYFilecardRepresentation;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Zufallslernmethode mit Warteschlange: die zuletzt gezogenen Karteikarten werden so lange
 * zurückgehalten, bis einige andere gezogen wurden, damit keine Karteikarte gleich wieder kommt.
 */
public class BYLearnMethodRandomQueued extends BYLearnMethodRandom {

    /**
     * A drawn card waits for this many other cards, as long as enough cards are active.
     */
    private static final int QUEUE_LENGTH = 5;

    /**
     * Most recently drawn card last.
     */
    private LinkedList<BYFilecardRepresentation> recentlyDrawn = new LinkedList<>();

    protected BYLearnMethodRandomQueued(int[] boxProbabilities, int bufferSize) {
        super(boxProbabilities, bufferSize);
    }

    @Override
    protected BYFilecardRepresentation nextFilecard() {
        fillFirstBox();

        // At least one active card must stay drawable, so the queue is shorter than their number.
        int activeFilecards = 0;
        for (int i = 0; i < NUMBER_OF_BOXES; i++) {
            activeFilecards += getBox(i).size();
        }
        int queueLength = Math.min(QUEUE_LENGTH, activeFilecards - 1);
        while (!recentlyDrawn.isEmpty() && recentlyDrawn.size() > queueLength) {
            recentlyDrawn.removeFirst();
        }

        BYFilecardRepresentation filecard = super.nextFilecard();
        if (filecard != null) {
            recentlyDrawn.addLast(filecard);
        }
        return filecard;
    }

    @Override
    protected List<BYFilecardRepresentation> drawableCards(int boxIndex) {
        List<BYFilecardRepresentation> filecards = new ArrayList<>(super.drawableCards(boxIndex));
        filecards.removeAll(recentlyDrawn);
        return filecards;
    }
}
