package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.meltavex.meltavex2.R;

/**
 * A pie of the learning goal reached: the reached part from the top clockwise in one colour, the
 * rest in another, and the percentage in the middle.
 */
public class BYPieChartView extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint openPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private double percent = 0;

    public BYPieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(ContextCompat.getColor(context, R.color.pie_chart_reached_color));
        openPaint.setColor(ContextCompat.getColor(context, R.color.pie_chart_open_color));
        textPaint.setColor(ContextCompat.getColor(context, R.color.pie_chart_text_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param percent the learning goal reached, 0 to 100
     */
    public void setPercent(double percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        setContentDescription(getPercentText());
        invalidate();
    }

    private String getPercentText() {
        return Math.round(percent) + " %";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - size) / 2;
        float top = getPaddingTop() + (height - size) / 2;
        bounds.set(left, top, left + size, top + size);

        canvas.drawOval(bounds, openPaint);
        canvas.drawArc(bounds, -90, (float) (percent * 360 / 100), true, reachedPaint);

        // The text sits on a disc of the open colour, so it stays readable over both parts.
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 4, openPaint);
        textPaint.setTextSize(size / 8);
        canvas.drawText(getPercentText(), bounds.centerX(),
                bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
