/*
 * Draws one point of a diligence line chart: a dot for the current period's learning seconds,
 * placed vertically by its share of a total, with the duration shown as hh:mm:ss text. Line
 * segments lead toward the previous and next periods. A value of -1 for the previous or next
 * period means that neighbour does not exist, and only the other segment is drawn. The point
 * positions are recomputed on every draw and kept in fields so the gradient helpers can compare
 * them. setValues must run first, because it creates currentPoint and turns drawing on.
 */
package com.meltavex.meltavex2.ui.statistics;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.meltavex2.R;

import java.util.concurrent.TimeUnit;

public class BYStatisticsBeamViewDiligence extends View {

	private float diliganceSecondsLast;
	private float diliganceSecondsCurrent;
	private float diliganceSecondsNext;
	private float diliganceTotal;
	private Rect boundsText;
	private boolean isInitialized = false;
	/*
	 * Point on view
	 */
	private Point lastPoint; 
	private Point currentPoint;
	private Point nextPoint;

	public BYStatisticsBeamViewDiligence(Context context) {
		super(context);
		this.boundsText = new Rect();
		this.lastPoint = null;
		this.currentPoint = null;
		this.nextPoint = null;

	}

	public BYStatisticsBeamViewDiligence(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.boundsText = new Rect();
		this.lastPoint = null;
		this.currentPoint = null;
		this.nextPoint = null;
	}

	public BYStatisticsBeamViewDiligence(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.boundsText = new Rect();
		this.lastPoint = null;
		this.currentPoint = null;
		this.nextPoint = null;
	}

	public void setValues(long diliganceSecondsLast,
			long diliganceSecondsCurrent, long diliganceSecondsNext,
			long diliganceTotal) {
		this.diliganceSecondsLast = diliganceSecondsLast;
		this.diliganceSecondsCurrent = diliganceSecondsCurrent;
		this.diliganceSecondsNext = diliganceSecondsNext;
		this.diliganceTotal = diliganceTotal;
		isInitialized = true;
		currentPoint = new Point();
	}

	// onDraw is called automatically by Android
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isInitialized)
			return;

		// A non-zero value gets a dot of radius 10 with the label 30 px above it. Zero gets a dot
		// of radius 5 at the bottom center, with no label, but still connected to its neighbours.
		if (diliganceSecondsCurrent != 0) {
			Paint p = createTextField();
			// Measures only the first two characters of the float's string form, for example "12"
			// of "125.0". A float's string form always has at least three characters, so the range
			// stays valid.
			p.getTextBounds("" + diliganceSecondsCurrent, 0, 2, boundsText);
			currentPoint = calculatePositionOfPoint(canvas,
					diliganceSecondsCurrent);
			canvas.drawCircle(currentPoint.x, currentPoint.y, 10,
					createCircle());
			drawLineBetweenPoints(canvas, currentPoint);
			canvas.drawText(formatDuration(), currentPoint.x,
					currentPoint.y - 30, p);
		} else {
			// Writes into the Point created by setValues, which is why that call has to come
			// before the first draw.
			currentPoint.x = canvas.getClipBounds().centerX();
			currentPoint.y = canvas.getClipBounds().height();
			canvas.drawCircle(currentPoint.x, currentPoint.y, 5, createCircle());
			drawLineBetweenPoints(canvas, currentPoint);
		}
	}

	/**
	 * Treats the stored value as seconds: 3725 becomes hours 1, minutes 2 and seconds 5.
	 */
	private String formatDuration() {
		long durationLong = (long) diliganceSecondsCurrent;
		return buildDateToShow(
				TimeUnit.SECONDS.toHours(durationLong),
				TimeUnit.SECONDS.toMinutes(durationLong) % 60,
				TimeUnit.SECONDS.toSeconds(durationLong) % 60);
	}

	/**
	 * Hours appear only when non-zero, while minutes and seconds always take two digits. So 3725 s
	 * gives "01:02:05", 125 s gives "02:05" and 45 s gives "00:45". Hours of 10 or more are
	 * printed without padding.
	 */
	private String buildDateToShow(long toHours, long toMinutes,
			long toSeconds) {
		String buildTimeDuration = "";
		if (toHours > 0) {
			if (toHours >= 10)
				buildTimeDuration = buildTimeDuration + toHours + ":";
			else
				buildTimeDuration = buildTimeDuration + "0" + toHours + ":";
		}
		if (toMinutes > 0) {
			if (toMinutes >= 10)
				buildTimeDuration = buildTimeDuration + toMinutes + ":";
			else
				buildTimeDuration = buildTimeDuration + "0" + toMinutes + ":";
		} else
			buildTimeDuration = buildTimeDuration + "00:";
		if (toSeconds > 0) {
			if (toSeconds >= 10)
				buildTimeDuration = buildTimeDuration + toSeconds;
			else
				buildTimeDuration = buildTimeDuration + "0" + toSeconds;
		} else
			buildTimeDuration = buildTimeDuration + "00";

		return buildTimeDuration;
	}

	private void drawLineBetweenPoints(Canvas canvas, Point actuallPoint) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(
				R.color.StatisticsDiligenceLineColor));
		paint.setStrokeWidth(5);
		paint.setAntiAlias(true);
		// -1 in the previous slot marks the first period, so only the forward segment is drawn,
		// if any. -1 in the next slot marks the last period, so only the backward segment is drawn.
		if (diliganceSecondsLast == -1) {
			if (diliganceSecondsNext != -1)
				drawLineBetweenCurrentAndNextPoint(canvas, paint);
		} else if (diliganceSecondsNext == -1)
			drawLineBetweenLastAndCurrentPoint(canvas, paint);
		else {
			drawLineBetweenLastAndCurrentPoint(canvas, paint);
			drawLineBetweenCurrentAndNextPoint(canvas, paint);
		}
	}

	private void drawLineBetweenCurrentAndNextPoint(Canvas canvas, Paint paint) {
		nextPoint = calculatePositionOfPoint(canvas, diliganceSecondsNext);
		// The gradient compares the current point with the next one, and offset scales it by the
		// current point's x. When x equals the fixed horizontal distance of 350, the segment ends
		// exactly at the next point's height.
		float abs_gradient = calculateGradientAbs(false, canvas);
		float offset = currentPoint.x * abs_gradient;
		// A smaller y is higher on screen, so a next point at or below the current one moves the
		// endpoint down.
		if (currentPoint.y <= nextPoint.y)
			canvas.drawLine(currentPoint.x, currentPoint.y, 350,
					currentPoint.y + offset, paint);
		else
			canvas.drawLine(currentPoint.x, currentPoint.y, 350,
					currentPoint.y - offset, paint);
	}

	/**
	 * true compares against lastPoint and false against nextPoint. The caller must have just
	 * computed that point.
	 */
	private float calculateGradientAbs(boolean withOutLastPoint, Canvas canvas) {
		float deltaX_abs;
		float deltaY_abs;
		if (withOutLastPoint) {
			deltaX_abs = calculateDelatX(currentPoint.x, lastPoint.x);
			deltaY_abs = calculateDeltaY(canvas, currentPoint.y, lastPoint.y);
		} else {
			deltaX_abs = calculateDelatX(currentPoint.x, nextPoint.x);
			deltaY_abs = calculateDeltaY(canvas, currentPoint.y, nextPoint.y);

		}
		return Math.abs(calculateGradient(deltaX_abs, deltaY_abs));
	}

	private void drawLineBetweenLastAndCurrentPoint(Canvas canvas, Paint paint) {
		lastPoint = calculatePositionOfPoint(canvas, diliganceSecondsLast);
		float abs_gradient = calculateGradientAbs(true, canvas);
		float offset = currentPoint.x * abs_gradient;
		// The sign of the offset depends on whether the previous point lies above or below the
		// current one. The segment runs from x 0 to the current point.
		if (lastPoint.y <= currentPoint.y)
			canvas.drawLine(0, lastPoint.y + offset, currentPoint.x,
					currentPoint.y, paint);
		else
			canvas.drawLine(0, lastPoint.y - offset, currentPoint.x,
					currentPoint.y, paint);
	}

	/**
	 * The view heights cancel, so the result is currentY minus the other point's y. It is positive
	 * when the other point is higher on screen.
	 */
	private float calculateDeltaY(Canvas canvas, float currentY,
			float preOrNextY) {
		return canvas.getClipBounds().height() - preOrNextY
				- (canvas.getClipBounds().height() - currentY);
	}

	private Paint createCircle() {
		Paint circle = new Paint();
		circle.setStyle(Paint.Style.FILL);
		circle.setColor(getResources().getColor(
				R.color.StatisticsDiligenceLineColor));
		return circle;
	}

	private Paint createTextField() {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.success_statistics_font_size));
		p.setTextAlign(Paint.Align.CENTER);
		String strLength = "" + diliganceSecondsCurrent;
		p.measureText(strLength);
		return p;
	}

	private Point calculatePositionOfPoint(Canvas canvas,
			float diliganceSecondsCurrent) {
		Point p = new Point();
		int height = canvas.getClipBounds().height();
		// Scales the share of the total to the view height: 30 of 120 seconds on a 200 px view
		// gives 50, so y is 150. The negated comparison also lifts NaN, which comes from zero
		// seconds over a zero total, to 1.
		float value = diliganceSecondsCurrent / diliganceTotal * height;
		// keep at least one pixel above the bottom
		if (!(value >= 1))
			value = 1;
		p.x = canvas.getClipBounds().centerX();
		p.y = height - (int) value;
		// A point exactly at the top, where seconds equal the total, is pushed down by 15 percent
		// of the height. height/100 is integer division, so a 250 px view moves it by 2*15 = 30.
		if (p.y == 0) {
			p.y = p.y + (int) ((height / 100) * 15);
		}
		return p;
	}

	/**
	 * Ignores both arguments and always returns 350, the horizontal distance used for every
	 * gradient.
	 */
	private float calculateDelatX(float from, float to) {
		return 700 / 2.0f;
	}

	private float calculateGradient(float deltaX, float deltaY) {
		return deltaY / deltaX;
	}
}
