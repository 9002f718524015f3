package com.meltavex.meltavex2.ui.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

/**
 * Settings entry that opens a dialog with a number picker and stores the picked number as an int
 * under its key. This class is used for the long-term box days and the long-term cards per day,
 * 1 to 365; the subclasses use other ranges. The summary is set by the settings screen.
 */
public class BYNumberPickerPreference extends DialogPreference {

    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 365;

    private final int minValue;
    private final int maxValue;
    private NumberPicker numberPicker;

    public BYNumberPickerPreference(Context context, AttributeSet attributes) {
        this(context, attributes, MIN_VALUE, MAX_VALUE);
    }

    protected BYNumberPickerPreference(Context context, AttributeSet attributes, int minValue, int maxValue) {
        super(context, attributes);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.setPersistent(true);
    }

    @Override
    protected View onCreateDialogView() {
        numberPicker = new NumberPicker(getContext());
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        String[] labels = getDisplayedValues(minValue, maxValue);
        if (labels != null) {
            numberPicker.setDisplayedValues(labels);
        }

        // A stored value outside the range (e.g. -1 for "unlimited" cards per day) starts the
        // picker at the nearest end.
        int value = getPersistedInt(minValue);
        numberPicker.setValue(Math.max(minValue, Math.min(maxValue, value)));
        return numberPicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && numberPicker != null) {
            int value = numberPicker.getValue();
            if (callChangeListener(value)) {
                persistInt(value);
            }
        }
    }

    /**
     * Labels for the picker rows from minValue to maxValue, or null to show the bare numbers.
     */
    protected String[] getDisplayedValues(int minValue, int maxValue) {
        return null;
    }
}
