package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The category picker of the pie chart home screen: a number picker that shows the names of the
 * overall learning goal and of the categories as its values.
 */
public class BYPieChartNumberpicker extends NumberPicker {

    public BYPieChartNumberpicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
