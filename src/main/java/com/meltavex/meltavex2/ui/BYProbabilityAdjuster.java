package com.meltavex.meltavex2.ui;

import com.meltavex.meltavex2.persistence.db.BYDataManager;

import java.util.Set;

/**
 * This is a ModelClass for the adjustment-functionality of the BoxProbabilities.
 * The default-adjust-method is "ADJUSTMETHOD_EQUAL_DISTRIBUTION". The new and old Values are cached.
 */
public class BYProbabilityAdjuster {

    /**
     * Only this method is handled by commitChanges(int); any other value returns before anything
     * is saved.
     */
    public static final int ADJUSTMETHOD_EQUAL_DISTRIBUTION = 0;

    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 95;

    /**
     * Filled in the static block from the key set of lmRandomBoxes, in that set's iteration order;
     * index i here must line up with slot i of the value arrays.
     */
    private static final String[] databaseKeys = new String[6];

    private BYDataManager dataManager;

    private Integer[] oldValues;
    private Integer[] changedValues;
    private Integer[] newValues;

    static {
        Set<String> lmRandomBoxesNames = BYConfigActivity.lmRandomBoxes.keySet();
        // toArray fills this six-slot array only if the key set has at most six entries; a larger
        // set returns a new array and leaves databaseKeys unfilled.
        lmRandomBoxesNames.toArray(databaseKeys);
    }

    public BYProbabilityAdjuster(BYDataManager dataManager) {
        this.dataManager = dataManager;
        init();
    }

    /**
     * Initializes all values. Loads them from database.
     */
    private void init() {
        oldValues = new Integer[6];

        for (int i = 0; i < oldValues.length; i++) {
            oldValues[i] = dataManager.getSettingsDAO().loadIntegerValue(databaseKeys[i]);
        }

        changedValues = new Integer[6];
        newValues = new Integer[6];
    }

    /**
     * Changes probability of randomBoxes. Only caches the change; to be saved in database
     * call commitChanges().
     *
     * @param boxName Name of boxtype must be a string out of "BYConfigActivity.lmRandomBoxes.keySet()".
     * @param newValue New value of boxtype must be between MIN_VALUE and MAX_VALUE.
     */
    public void changeProbability(String boxName, int newValue) {
        // The map value is a one-based position, so 1 maps to slot 0; an unknown boxName gives
        // null and unboxing it throws.
        int pos = BYConfigActivity.lmRandomBoxes.get(boxName);

        changedValues[pos - 1] = newValue;
    }

    public int getCachedValue(String boxName) {
        return getNewValues()[BYConfigActivity.lmRandomBoxes.get(boxName) - 1];
    }

    /**
     * Saves changes to database with default Adjust-method.
     */
    public void commitChanges() {
        commitChanges(ADJUSTMETHOD_EQUAL_DISTRIBUTION);
    }

    /**
     * Saves changes to database. Unknown adjust-methods save nothing.
     *
     * @param adjustMethod must be one of "ADJUSTMETHOD_*".
     */
    public void commitChanges(int adjustMethod) {
        switch (adjustMethod) {

            case ADJUSTMETHOD_EQUAL_DISTRIBUTION:
                distributeEqually();
                break;

            default:
                return;
        }

        for (int i = 0; i < newValues.length; i++) {
            if (newValues[i] != null) {
                dataManager.getSettingsDAO().saveValue(newValues[i], databaseKeys[i]);
            }
        }

        // Reloads from the database, so cached changes are cleared and oldValues reflect what was
        // just saved.
        init();
    }

    /**
     * Distributes the probability-values equally.
     */
    private void distributeEqually() {
        // copy actual Values into newValues if no changedValues were written just the old ones will be copied also
        newValues = getNewValues();

        // if the sum of all probabilities isn't 100 percent
        // scale every value by 100 / sum
        // to bring the sum close to 100 percent
        int sum = sumOfArray(newValues);
        float quotient;
        int value;

        if (sum != 100) {
            // Example: values 10, 10, 20, 20, 20, 20 sum to 100 and are left untouched; values
            // summing to 50 get a quotient of 2.0. A sum of 0 gives an infinite quotient.
            quotient = 100.0f / sum;

            sum = 0;

            for (int i = 0; i < oldValues.length; i++) {
                // The cast truncates, so the rescaled sum is usually a little under 100 and gets
                // corrected by the loops below.
                value = (int) (newValues[i] * quotient);

                // values below the minimum are raised to it
                if (value < MIN_VALUE) value = MIN_VALUE;

                newValues[i] = value;
                sum += newValues[i];
            }

            value = (100 - sum);

            // sum is above 100 percent: lower values
            while (value < 0) {
                // Each pass takes at most one point per slot, skipping slots already at MIN_VALUE;
                // the outer loop repeats until the sum is exactly 100.
                for (int i = 0; i < newValues.length && value != 0; i++) {
                    if (newValues[i] > MIN_VALUE) {
                        newValues[i]--;
                        value++;
                    }
                }
            }

            // sum is below 100 percent: raise values
            while (value > 0) {
                // Each pass adds at most one point per slot, skipping slots at MAX_VALUE, so lower
                // slot indices take the leftover first.
                for (int i = 0; i < newValues.length && value != 0; i++) {
                    if (newValues[i] < MAX_VALUE) {
                        newValues[i]++;
                        value--;
                    }
                }
            }
        }
    }

    private Integer[] getNewValues() {
        Integer[] newValues = new Integer[6];

        for (int i = 0; i < newValues.length; i++) {

            // Changed values override loaded ones slot by slot; slots with no change keep the
            // database value.
            newValues[i] = changedValues[i] != null ? changedValues[i] : oldValues[i];

        }

        return newValues;
    }

    private int sumOfArray(Integer[] values) {
        int sum = 0;

        for (int i = 0; i < values.length; i++) {
            // Unboxing throws if any slot is null, for example when a setting was never stored.
            sum += values[i];
        }

        return sum;
    }

}
