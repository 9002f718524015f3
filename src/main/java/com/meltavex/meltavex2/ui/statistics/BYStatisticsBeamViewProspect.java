/*
 * Draws a horizontal fill bar whose length is the number of cards in a box as a share of all cards
 * to learn, and prints the card count after it. setValues must be called before anything is drawn,
 * and a box count of zero draws nothing.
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

public class BYStatisticsBeamViewProspect extends View {

	/**
	 * Used only divided by 4, as the bar's top and bottom inset, which is 37 px each with integer
	 * division.
	 */
	private static int IMG_WIDTH = 150;
	private float countOfAllCardsToLearn;
	private float countOfCardsInCurrentBox;
	private Drawable beamImage;
	/*
	 * Used to get the information of the value in progressbar
	 */
	private Rect textBoundsRect;
	private boolean isInitialized = false;

	public BYStatisticsBeamViewProspect(Context context) {
		super(context);
	}

	public BYStatisticsBeamViewProspect(Context context,
			AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public BYStatisticsBeamViewProspect(Context context,
			AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
	}

	public void setValues(int countOfCardsInBox, int countOfCardsToLearn,
			Drawable beamImage) {
		this.countOfCardsInCurrentBox = countOfCardsInBox;
		this.countOfAllCardsToLearn = countOfCardsToLearn;
		this.beamImage = beamImage;
		isInitialized = true;
		textBoundsRect = new Rect();
	}

	// onDraw is called automatically
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (!isInitialized)
			return;

		if (countOfCardsInCurrentBox != 0) {
			Rect beamSize = calculateBounds(canvas);

			Paint p = createTextField();
			p.getTextBounds("" + (int) countOfCardsInCurrentBox, 0,
					String.valueOf((int) countOfCardsInCurrentBox).length(),
					textBoundsRect);

			// The bar is shortened by the label's measured width, and the label then starts 10 px
			// past the shortened end.
			beamSize.right = beamSize.right - textBoundsRect.width();
			beamImage.setBounds(beamSize);
			beamImage.draw(canvas);

			/*
			 * Draw number next to filling bar
			 */
			int centerToBarRight = beamSize.right + 10;
			String valueText = "" + (int) countOfCardsInCurrentBox;
			int halfHeightIntoView = Math.abs(textBoundsRect.top
					- textBoundsRect.bottom) / 2;
			// The baseline is half the text height plus a fixed 100 px from the top, whatever the
			// bar's vertical position.
			canvas.drawText(valueText, centerToBarRight, halfHeightIntoView
					+ 100, p);
		}
	}

	private Paint createTextField() {
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p
				.setTextSize(getResources().getDimensionPixelSize(
						R.dimen.success_statistics_font_size));
		String strLength = "" + countOfCardsInCurrentBox;
		p.measureText(strLength);
		return p;
	}

	private Rect calculateBounds(Canvas canvas) {
		Rect beamSize = new Rect();
		// The length is a share of the canvas width: 30 of 120 cards on a 400 px canvas gives
		// right = 100, before the label width is subtracted.
		float value = countOfCardsInCurrentBox / countOfAllCardsToLearn
				* canvas.getClipBounds().width();
		beamSize.left = 0;
		beamSize.top = IMG_WIDTH / 4;
		beamSize.right = (int) value;
		beamSize.bottom = canvas.getClipBounds().height() - IMG_WIDTH / 4;
		return beamSize;
	}
}
