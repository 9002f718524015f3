package com.meltavex.meltavex2.ui.game;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

/**
 * Moves the notice of another player's answer from its place towards the given end point while
 * it fades out, then takes it out of its parent.
 */
public class BYAnswerAnimator {

    private static final long DURATION_MILLIS = 2000;

    private final View mLayout;
    private final Point mEnd;

    public BYAnswerAnimator(View layout, Point end) {
        mLayout = layout;
        mEnd = end;
    }

    public void start() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(mLayout, "translationX", 0f, mEnd.x),
                ObjectAnimator.ofFloat(mLayout, "translationY", 0f, mEnd.y),
                ObjectAnimator.ofFloat(mLayout, "alpha", 1f, 0f));
        set.setDuration(DURATION_MILLIS);
        set.setInterpolator(new AccelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mLayout.getParent()).removeView(mLayout);
                }
            }
        });
        set.start();
    }
}
