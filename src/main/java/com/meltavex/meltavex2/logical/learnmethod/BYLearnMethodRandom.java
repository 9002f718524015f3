package com.meltavex.meltavex2.logical.learnmethod;

import com.meltavex.meltavex2.model.BYFilecardRepresentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Zufallslernmethode: eine Box wird nach ihrer Wahrscheinlichkeit gezogen, darin eine zufällige
 * Karteikarte. Noch nicht aktive Karteikarten werden nach und nach in die erste Box geholt, bis
 * diese den Aktivierungspuffer füllt.
 */
public class BYLearnMethodRandom extends BYLearnMethod {

    /**
     * Weight of each box, entry i for box i + 1; unset for subclasses that draw boxes their own
     * way.
     */
    private int[] boxProbabilities;

    /**
     * How many cards the first box holds at most through activation; 0 or less means no limit.
     */
    private int activationBufferSize;

    /**
     * Inactive cards, in load order; fillFirstBox activates them.
     */
    private List<BYFilecardRepresentation> inactiveFilecards = new ArrayList<>();

    private Random random = new Random();

    protected BYLearnMethodRandom() {
    }

    protected BYLearnMethodRandom(int[] boxProbabilities, int activationBufferSize) {
        this.boxProbabilities = boxProbabilities;
        this.activationBufferSize = activationBufferSize;
    }

    @Override
    protected BYFilecardRepresentation nextFilecard() {
        fillFirstBox();
        List<BYFilecardRepresentation> currentBox = chooseBox();
        if (currentBox == null) {
            setCurrentFilecard(null);
            return null;
        }
        BYFilecardRepresentation filecard = chooseFilecard(currentBox);
        setCurrentFilecard(filecard);
        return filecard;
    }

    /**
     * Picks one of the given, non-empty cards, each equally likely.
     */
    protected BYFilecardRepresentation chooseFilecard(List<BYFilecardRepresentation> filecards) {
        return filecards.get(generateRandomInt(0, filecards.size() - 1));
    }

    /**
     * The cards of a box (zero-based index) that may be drawn now.
     */
    protected List<BYFilecardRepresentation> drawableCards(int boxIndex) {
        return getBox(boxIndex);
    }

    /**
     * Draws box indexes through generateRandomBoxIndex until one has drawable cards.
     *
     * @return its drawable cards, or null if no box has any.
     */
    protected List<BYFilecardRepresentation> chooseBox() {
        boolean empty = true;
        for (int i = 0; i < NUMBER_OF_BOXES; i++) {
            if (!drawableCards(i).isEmpty()) {
                empty = false;
                break;
            }
        }
        if (empty) {
            return null;
        }

        List<BYFilecardRepresentation> box;
        do {
            box = drawableCards(generateRandomBoxIndex());
        } while (box.isEmpty());
        return box;
    }

    /**
     * Zero-based index of a box with drawable cards, chosen by the box probabilities; when these
     * give the drawable boxes no weight, each of them is equally likely.
     */
    protected int generateRandomBoxIndex() {
        int[] weights = new int[NUMBER_OF_BOXES];
        int total = 0;
        int filledBoxes = 0;
        for (int i = 0; i < NUMBER_OF_BOXES; i++) {
            if (!drawableCards(i).isEmpty()) {
                filledBoxes++;
                if (boxProbabilities != null && i < boxProbabilities.length && boxProbabilities[i] > 0) {
                    weights[i] = boxProbabilities[i];
                    total += weights[i];
                }
            }
        }

        if (total <= 0) {
            if (filledBoxes == 0) {
                return 0;
            }
            int n = generateRandomInt(1, filledBoxes);
            for (int i = 0; i < NUMBER_OF_BOXES; i++) {
                if (!drawableCards(i).isEmpty()) {
                    n--;
                    if (n == 0) {
                        return i;
                    }
                }
            }
        }

        int r = generateRandomInt(1, total);
        for (int i = 0; i < NUMBER_OF_BOXES; i++) {
            r -= weights[i];
            if (r <= 0) {
                return i;
            }
        }
        return NUMBER_OF_BOXES - 1;
    }

    /**
     * Random number from min to max, both included; max below min gives min.
     */
    protected int generateRandomInt(int min, int max) {
        if (max <= min) {
            return min;
        }
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Activates inactive cards, in load order, into their box until the first box holds the
     * activation buffer.
     */
    protected void fillFirstBox() {
        while (!inactiveFilecards.isEmpty()
                && (activationBufferSize <= 0 || getBox(0).size() < activationBufferSize)) {
            BYFilecardRepresentation filecard = inactiveFilecards.remove(0);
            filecard.setActive(true);
            getBox(filecard.getBox() - 1).add(filecard);
        }
    }

    /**
     * Inactive cards wait outside the boxes until fillFirstBox activates them; they count toward
     * the initial number like the active ones.
     */
    @Override
    protected void insertFilecard(BYFilecardRepresentation filecard) {
        if (filecard != null && !filecard.isActive()) {
            int box = filecard.getBox();
            if ((box >= 1) && (box <= NUMBER_OF_BOXES)) {
                setInitialNumberOfFilecards(getInitialNumberOfFilecards() + 1);
                inactiveFilecards.remove(filecard);
                inactiveFilecards.add(filecard);
            }
        } else {
            super.insertFilecard(filecard);
        }
    }

    /**
     * Inactive cards are counted in their box.
     */
    @Override
    public int numberOfFilecards(int n) {
        int count = super.numberOfFilecards(n);
        for (BYFilecardRepresentation filecard : inactiveFilecards) {
            if (filecard.getBox() - 1 == n) {
                count++;
            }
        }
        return count;
    }

    @Override
    public int getLearnMethodId() {
        return 0;
    }
}
