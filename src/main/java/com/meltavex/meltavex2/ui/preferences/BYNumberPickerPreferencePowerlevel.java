package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.meltavex.meltavex2.R;

/**
 * Number picker for the probability of one random-method box (box_N_prob), in percent. The range
 * 1 to 95 is the one BYProbabilityAdjuster keeps each box in when it brings the six boxes back to
 * 100 percent; the rows show the percent sign.
 */
public class BYNumberPickerPreferencePowerlevel extends BYNumberPickerPreference {

    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 95;

    public BYNumberPickerPreferencePowerlevel(Context context, AttributeSet attributes) {
        super(context, attributes, MIN_VALUE, MAX_VALUE);
    }

    @Override
    protected String[] getDisplayedValues(int minValue, int maxValue) {
        String percent = getContext().getString(R.string.learnmethod_percent);
        String[] labels = new String[maxValue - minValue + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (minValue + i) + percent;
        }
        return labels;
    }
}
