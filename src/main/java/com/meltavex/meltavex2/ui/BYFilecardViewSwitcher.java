/*
 * Switches a filecard between its question view (child 0) and answer view (child 1), either at
 * once or with paired animations applied to the whole switcher. Each animated change is two
 * chained animations: the first one's end listener starts the second, and the second's start
 * listener swaps the displayed child. The child therefore changes in the middle of the transition,
 * while the card is edge-on or pushed off screen. All four animations and their listeners are set
 * up once in the constructor.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewSwitcher;

import com.meltavex.meltavex2.R;

import java.io.Serializable;

public class BYFilecardViewSwitcher extends ViewSwitcher implements Serializable
{
	private Context context;
	private Animation pushLeftOut;
	private Animation pushRightIn;
	private Animation quarterFlipFlatToUpended;
	private Animation quarterFlipUpendedToFlat;
	
	public BYFilecardViewSwitcher(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		// The listeners must be attached before any show call, because the chaining between the
		// paired animations lives only in them.
		initialize();
	}
	
	private void initialize() 
	{
		context = getContext();
		
		quarterFlipFlatToUpended = AnimationUtils.loadAnimation(context, R.anim.quarter_flip_flat_to_upended);
		quarterFlipUpendedToFlat = AnimationUtils.loadAnimation(context, R.anim.quarter_flip_upended_to_flat);
		pushLeftOut = AnimationUtils.loadAnimation(context, R.anim.push_filecard_left_out);
		pushRightIn = AnimationUtils.loadAnimation(context, R.anim.push_filecard_right_in);
		
		quarterFlipFlatToUpended.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				// Chaining this from onAnimationEnd keeps the two flip halves in sequence instead
				// of overlapping.
				BYFilecardViewSwitcher.this.startAnimation(quarterFlipUpendedToFlat);
			}
		});
		
		quarterFlipUpendedToFlat.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The swap to the answer child happens as the second half starts, so the new face
				// only turns back into view.
				BYFilecardViewSwitcher.this.setDisplayedChild(1);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {}
		});
		
		pushLeftOut.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				// The push-out finishes first, and only then does the push-in begin with the
				// swapped child.
				BYFilecardViewSwitcher.this.startAnimation(pushRightIn);
			}
		});
		
		pushRightIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The question child is set as the push-in starts, so it is the content sliding
				// in.
				BYFilecardViewSwitcher.this.setDisplayedChild(0);
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {}
		});
	}
	
	public void showQuestionView(boolean animate) 
	{
		if(animate)
		{
			// Starts the chain pushLeftOut, then pushRightIn. The child switch itself happens
			// inside the listeners, not here.
			startAnimation(pushLeftOut);
		}
		else
		{
			setDisplayedChild(0);
		}
	}

	public void showAnswerView(boolean animate) 
	{
		if(animate)
		{
			// Starts the chain flip-to-upended, then flip-to-flat. The answer child is shown when
			// the second half begins.
			startAnimation(quarterFlipFlatToUpended);
		}
		else
		{
			setDisplayedChild(1);
		}
	}
}
