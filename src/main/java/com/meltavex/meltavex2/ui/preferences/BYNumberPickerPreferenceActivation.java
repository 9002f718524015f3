package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Number picker for the random method's cards per session (activation_buffer_size), 5 to 200.
 */
public class BYNumberPickerPreferenceActivation extends BYNumberPickerPreference {

    private static final int MIN_VALUE = 5;
    private static final int MAX_VALUE = 200;

    public BYNumberPickerPreferenceActivation(Context context, AttributeSet attributes) {
        super(context, attributes, MIN_VALUE, MAX_VALUE);
    }
}
