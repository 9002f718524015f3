/*
 * Draws one vertical bar filled with a caller-supplied drawable, its height set by beamValue as a
 * share of beamSum, and prints the integer value just above it. Nothing is drawn until setValues
 * has been called, and nothing is drawn when the value is zero.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.meltavex2.R;

import java.util.Random;

public class BYStatisticsBeamView extends View {
    private static final int margin = 20;

    private float beamValue;
    private float beamSum;
    private BYStatisticsActivity.MARGIN beamMargin;
    private Rect boundsText;
    private Drawable beamImage;
    private boolean isInitialized = false;


    private static final Random rand = new Random(System.currentTimeMillis());

    public BYStatisticsBeamView(Context context) {
        super(context);

    }

    public BYStatisticsBeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BYStatisticsBeamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called before the view can draw, and it also creates the Rect that onDraw reuses to
     * measure text. It does not invalidate the view, so new values appear on the next draw pass.
     */
    public void setValues(float beamValue, float beamSum, Drawable beamImage, BYStatisticsActivity.MARGIN beamMargin) {
        this.beamValue = beamValue;
        this.beamSum = beamSum;
        this.beamImage = beamImage;
        this.beamMargin = beamMargin;
        isInitialized = true;
        boundsText = new Rect();
    }

    // onDraw is called automatically by Android
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInitialized)
            return;

        if (beamValue == 0)
            return;

        /*
         * Draw number
         */
        String numberToDraw = "" + (int) beamValue;

        Paint p = createTextPaint();

        // The text is measured before calculateBounds runs, because the bar's maximum height
        // subtracts the text height.
        p.getTextBounds(numberToDraw, 0, numberToDraw.length(), boundsText);

        Rect beamSize = calculateBounds(canvas);

        beamImage.setBounds(beamSize);
        beamImage.draw(canvas);

        // With Align.LEFT the x coordinate is where the text starts, so half the text width is
        // subtracted to center the number over the bar. The baseline sits margin pixels above the
        // top of the bar.
        canvas.drawText(numberToDraw, beamSize.left + (beamSize.width() / 2) - (boundsText.width() / 2), beamSize.top - margin, p);
    }

    private Paint createTextPaint() {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setTextSize(getResources().getDimensionPixelSize(R.dimen.success_statistics_font_size));
        p.setTextAlign(Paint.Align.LEFT);
        p.setAntiAlias(true);
        return p;
    }

    private Rect calculateBounds(Canvas canvas) {
        Rect beamSize = new Rect();
        int canvasHeight = canvas.getClipBounds().height();
        // The height left for the bar after reserving the text height plus one margin above and
        // one below.
        int height = canvasHeight - boundsText.height() - 2 * margin;
        int width = canvas.getClipBounds().width();

        // RIGHT insets the left edge by margin, LEFT insets the right edge, and NO_MARGIN insets
        // both sides by half a margin.
        switch (beamMargin) {
            case RIGHT:
                beamSize.left = margin;
                beamSize.right = width;
                break;
            case LEFT:
                beamSize.left = 0;
                beamSize.right = width - margin;
                break;
            default:
                beamSize.left = margin / 2;
                beamSize.right = width - margin / 2;
        }
        // The top is measured up from the canvas bottom. With a canvas 300 high, text 20 high and
        // margin 20, height is 240, so a value of 5 out of a sum of 10 gives a top of 300 - 120 =
        // 180.
        beamSize.top = (int) (canvasHeight - beamValue / beamSum * height);
        beamSize.bottom = canvasHeight;
        return beamSize;
    }


}
