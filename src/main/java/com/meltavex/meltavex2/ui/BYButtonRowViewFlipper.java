/*
 * Switches the learning screen's button area between three rows: crib and answer, not known and
 * known, and continue. setButtons must be called with buttons keyed by their ids before any show
 * method, because the lookups use that map. The show methods set nextChild, and startTransition
 * either switches to that row at once or runs a two-step animation. The out animation disables the
 * current row's buttons, and when it ends the in animation shows nextChild and enables its
 * buttons. Listeners read nextChild while the animation runs, so its latest value decides the row.
 */
package com.meltavex.meltavex2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.meltavex.meltavex2.R;
import com.meltavex.meltavex2.model.BYFilecard;
import com.meltavex.meltavex2.model.BYFilecardCloze;
import com.meltavex.meltavex2.model.BYFilecardMultipleChoice;
import com.meltavex.meltavex2.model.BYFilecardText;

import java.io.Serializable;

/**
 * <p>
 * Flips between the button rows of the learning screen.
 * </p>
 */
public class BYButtonRowViewFlipper extends ViewFlipper implements Serializable {

	private SparseArray<Button> buttons;
	private Animation pushBottomOutAnimation, pushBottomInAnimation;
	private int nextChild = 0;
	/**
	 * These indexes must match the order of this flipper's child rows, since they are passed to
	 * setDisplayedChild.
	 */
	private final static int VIEWINDEX_CRIB_ANSWER = 0;
	private final static int VIEWINDEX_NOTKNOWN_KNOWN = 1;
	private final static int VIEWINDEX_CONTINUE = 2;

	// --------------------------------------------------------------------------------
	// C O N S T R U C T O R S
	// --------------------------------------------------------------------------------

	public BYButtonRowViewFlipper(Context context, AttributeSet attrs) {

		super(context, attrs);

		// Load and init animation from xml-define
		pushBottomOutAnimation = AnimationUtils.loadAnimation(context,
				R.anim.button_default_animation);
		// Both are loaded from the same resource as separate instances, so each can carry its own
		// listener.
		pushBottomInAnimation = AnimationUtils.loadAnimation(context,
				R.anim.button_default_animation);
		pushBottomOutAnimation
				.setAnimationListener(new BYButtonRowViewFlipper.PushBottomOutListener());
		pushBottomInAnimation
				.setAnimationListener(new PushButtonInListener());
	}

	public void setButtons(SparseArray<Button> buttons) {

		this.buttons = buttons;
	}

	private void enableButtons(int child, boolean enabled) {

		switch (child) {

		case VIEWINDEX_CRIB_ANSWER:
			// Each button id must be in the map; a missing one returns null and the call throws.
			buttons.get(R.id.learning_crib_button).setEnabled(enabled);
			buttons.get(R.id.learning_answer_button).setEnabled(enabled);
			break;
		case VIEWINDEX_NOTKNOWN_KNOWN:
			buttons.get(R.id.learning_notknown_button).setEnabled(enabled);
			buttons.get(R.id.learning_known_button).setEnabled(enabled);
			break;
		case VIEWINDEX_CONTINUE:
			buttons.get(R.id.learning_continuelearning_button).setEnabled(
					enabled);
			break;
		}
	}

	public void showAnswerButtons(boolean animate, BYFilecard card) {

		// Any other card type, or a null card, leaves the current row unchanged.
		if (card instanceof BYFilecardText) {

			// Known/not known buttons
			nextChild = VIEWINDEX_NOTKNOWN_KNOWN;
			startTransition(animate);

		} else if (card instanceof BYFilecardMultipleChoice
				|| card instanceof BYFilecardCloze) {

			// Single continue button
			nextChild = VIEWINDEX_CONTINUE;
			startTransition(animate);
		}
	}

	public void showQuestionButtons(boolean animate, BYFilecard card,
			boolean cribAlwaysShown) {

		// Show buttons
		if (card != null) {
			buttons.get(R.id.learning_answer_button).setEnabled(true);
			buttons.get(R.id.learning_answer_button).setVisibility(
					View.VISIBLE);
		} else {
			buttons.get(R.id.learning_answer_button).setEnabled(false);
			buttons.get(R.id.learning_answer_button).setVisibility(
					View.INVISIBLE);
		}

		// The crib button stays hidden when the crib is always shown on the card, without a card,
		// or when the card has no crib.
		if (cribAlwaysShown || card == null || !card.hasCrib()) {
			buttons.get(R.id.learning_crib_button).setEnabled(false);
			buttons.get(R.id.learning_crib_button).setVisibility(View.INVISIBLE);
		} else {
			buttons.get(R.id.learning_crib_button).setEnabled(true);
			buttons.get(R.id.learning_crib_button).setVisibility(View.VISIBLE);
		}

		// Always returns to the crib and answer row, even without a card, where both buttons are
		// then hidden.
		nextChild = VIEWINDEX_CRIB_ANSWER;
		startTransition(animate);
	}

	/**
	 * Switches to nextChild, either directly or by pushing the current row
	 * out and the next row in.
	 */
	private void startTransition(boolean animate) {

		if (animate) {
			// The row is not switched here; the listeners switch it once the out animation has
			// finished.
			startAnimation(pushBottomOutAnimation);
		} else {
			setDisplayedChild(nextChild);
		}
	}

	private class PushButtonInListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

			// Enables the buttons again at the end of the animation as well as at its start.
			enableButtons(nextChild, true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {

			// The row is switched at the start of the in animation, so the new row is the one that
			// slides in.
			setDisplayedChild(nextChild);
			enableButtons(nextChild, true);
		}
	}

	private class PushBottomOutListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {

			// Chains the in animation, so the two halves run one after the other.
			startAnimation(pushBottomInAnimation);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {

			int displayedPage = getDisplayedChild();
			// Disables the row being pushed out, so its buttons cannot be tapped during the
			// transition.
			enableButtons(displayedPage, false);
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		
		try{
			
			super.onDetachedFromWindow();
		}
		catch(final IllegalArgumentException e){
			
			// An IllegalArgumentException from the superclass is caught, and flipping is stopped
			// instead of letting it propagate.
			stopFlipping();
		}
	}
}
