/*
 * Shows one drawable fitted to the display and centered, then lets the user pan it by dragging,
 * zoom it by pinching and close it with a single tap. onTouchEvent passes every event to a
 * ScaleGestureDetector and a GestureDetector, then tracks drag deltas itself. The scale listener,
 * the drag code and onDraw share scaleFactor, translationX/Y and the customScale/customTranslation
 * flags. Until either flag is set, each onDraw recomputes the fit and the centering, so a fresh
 * view needs only setDrawable. A tap that is not part of a pinch runs the registered finish
 * handlers in the order they were registered.
 */
package com.meltavex.meltavex2.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.meltavex.meltavex2.ui.interfaces.BYActionHandler;

import java.util.Collection;
import java.util.LinkedList;

public class BYImageView extends View {

    private final static String CLASS_PREFIX = "BYImageView";
    private final static String KEY_SCALEFACOR = CLASS_PREFIX + "_scaleFactor";
    private final static String KEY_CUSTOMSCALE = CLASS_PREFIX + "_customScale";

    private final static float MAX_INIT_UPSCALE = 5f;
    private final static float MAX_UPSCALE = 10f;
    private final static float MAX_DOWNSCALE = 0.01f;

    private static final int INVALID_POINTER_ID = -1;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private DisplayMetrics displayMetrics;
    private Drawable drawable;
    /**
     * Boxed so that null means no drawable has been set yet; scaleFullscreen and translateCenter
     * return early in that case.
     */
    private Integer drawableWidth, drawableHeight;
    private int activePointerId = INVALID_POINTER_ID;
    private float scaleFactor;
    private float lastTouchX;
    private float lastTouchY;
    private float translationX, translationY;
    /**
     * customScale turns true on the first pinch step and customTranslation on the first
     * ACTION_MOVE; once either is true, onDraw stops resetting the scale and position.
     */
    private boolean customScale = false;
    /**
     * Set when a move arrives during an active scale gesture and cleared on ACTION_UP or
     * ACTION_CANCEL, so the end of a pinch does not count as a closing tap.
     */
    private boolean pinching = false;
    private boolean customTranslation = false;
    private Collection<BYActionHandler> finishActionHandler = new LinkedList<>();

    public BYImageView(Context context) {
        this(context, null);
    }

    public BYImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BYImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        displayMetrics = context.getResources().getDisplayMetrics();
        scaleDetector = new ScaleGestureDetector(context, new BYScaleListener());
        gestureDetector = new GestureDetector(context, new BYGestureListener());
    }

    /**
     * Bounds match the intrinsic size, so drawing at offset 0 and scale 1 covers exactly
     * drawableWidth x drawableHeight; offset and zoom come only from the canvas transform in
     * onDraw.
     */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawableWidth = this.drawable.getIntrinsicWidth();
        drawableHeight = this.drawable.getIntrinsicHeight();
        this.drawable.setBounds(0, 0, this.drawableWidth, this.drawableHeight);
    }

    /**
     * Picks the largest scale at which the whole drawable fits the display, capped at
     * MAX_INIT_UPSCALE. For a 400x300 drawable on a 1080x1920 display, X gives 2.7 and Y gives
     * 6.4, so 2.7 is used; a 100x100 drawable would give 10.8 and be capped to 5. A zero dimension
     * counts as factor 1, which avoids dividing by zero. The display size is used, not the view's
     * own size.
     */
    private void scaleFullscreen() {
        if (drawableWidth == null || drawableHeight == null || displayMetrics == null)
            return;

        float scaleFactorX = drawableWidth != 0 ? (float) displayMetrics.widthPixels / drawableWidth : 1;
        float scaleFactorY = drawableHeight != 0 ? (float) displayMetrics.heightPixels / drawableHeight : 1;

        scaleFactor = Math.min(scaleFactorX, scaleFactorY);
        scaleFactor = scaleFactor < MAX_INIT_UPSCALE ? scaleFactor : MAX_INIT_UPSCALE;
    }

    /**
     * Puts the scaled drawable's center at the display center, so it must run after scaleFactor is
     * final. With scale 2.7, a 400x300 drawable on 1080x1920 gives translationX = 540 - 540 = 0
     * and translationY = 960 - 405 = 555. The half-display term uses integer division, so an odd
     * pixel count loses half a pixel.
     */
    private void translateCenter() {
        if (drawableWidth == null || drawableHeight == null || displayMetrics == null)
            return;

        translationX = displayMetrics.widthPixels / 2 - (drawableWidth * scaleFactor) / 2;
        translationY = displayMetrics.heightPixels /2 - (drawableHeight * scaleFactor) / 2;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Wraps the superclass state under "instanceState" next to the scale and the customScale
        // flag; translation and customTranslation are not saved.
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putFloat(KEY_SCALEFACOR, scaleFactor);
        bundle.putBoolean(KEY_CUSTOMSCALE, customScale);

        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if(state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            // Restores only when both keys are present, then re-centers with the restored scale,
            // so a zoomed image comes back centered rather than at its old offset.
            if(bundle.containsKey(KEY_SCALEFACOR) && bundle.containsKey(KEY_CUSTOMSCALE)) {
                scaleFactor = bundle.getFloat(KEY_SCALEFACOR);
                customScale = bundle.getBoolean(KEY_CUSTOMSCALE);
                translateCenter();
            }

            // Passes on the superclass state stored by onSaveInstanceState, not the wrapping
            // Bundle.
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }

        super.onRestoreInstanceState(state);
        return;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees ACTION_UP, and so calls onSingleTapUp, before the switch below
        // clears pinching, so a tap that ends a pinch is still seen as a pinch.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                final float x = event.getX();
                final float y = event.getY();

                lastTouchX = x;
                lastTouchY = y;
                // Drag deltas follow this pointer id rather than an index, because indices shift
                // as other fingers go down or up.
                activePointerId = event.getPointerId(0);

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Any move, even one during a pinch, marks the position as user-set, so onDraw no
                // longer re-centers.
                if(!customTranslation) {
                    customTranslation = true;
                }

                final int pointerIndex = event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!scaleDetector.isInProgress()) {
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;

                    translationX += dx;
                    translationY += dy;

                    invalidate();
                } else {
                    pinching = true;
                }
                // Updated even while scaling, so the first drag step after a pinch starts from the
                // finger's current position instead of jumping.
                lastTouchX = x;
                lastTouchY = y;

                break;
            }
            case MotionEvent.ACTION_UP: {
                pinching = false;
                activePointerId = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                pinching = false;
                activePointerId = INVALID_POINTER_ID;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Index of the pointer that lifted, taken from the action bits; for example, the
                // second finger lifting gives index 1.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                        >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Switches to whichever of the first two pointers did not lift; with three or
                    // more fingers it still picks only index 0 or 1.
                    lastTouchX = event.getX(newPointerIndex);
                    lastTouchY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
        }

        // Consuming every event keeps the rest of each gesture coming to this view and its
        // detectors.
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(drawable == null)
            return;

        if(!customScale && !customTranslation) {
            // initial scale
            scaleFullscreen();
            translateCenter();
        }

        // Translation is applied before scale, so the offset is in screen pixels and the drawable
        // scales around its own top-left corner; save and restore keep this transform out of later
        // drawing.
        canvas.save();
        canvas.translate(translationX, translationY);
        canvas.scale(scaleFactor, scaleFactor);

        drawable.draw(canvas);

        canvas.restore();
    }

    private void finish() {
        for(BYActionHandler handler : finishActionHandler)
            handler.handle();
    }

    /**
     * Handlers are kept in a list, so a handler registered twice runs twice; unregister removes
     * one occurrence.
     */
    public void registerFinishHandler(BYActionHandler handler) {
        finishActionHandler.add(handler);
    }

    public void unregisterFinishHandler(BYActionHandler handler) {
        finishActionHandler.remove(handler);
    }

    private class BYScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if(!customScale) {
                customScale = true;
            }

            // For example, scaleFactor 9.5 times a detector step of 1.2 gives 11.4, which is
            // clamped to 10.
            scaleFactor *= detector.getScaleFactor();

            /**
             * clamp the scale between MAX_DOWNSCALE and MAX_UPSCALE
             */
            scaleFactor = Math.max(MAX_DOWNSCALE, Math.min(scaleFactor, MAX_UPSCALE));

            /**
             * make a snappy pinch
             */
            int pinchOffset = detector.getScaleFactor() >= 1 ? -4 : 4;
            // Each scale event moves the drawable 4 px up and left while enlarging and 4 px down
            // and right while shrinking, on top of any drag.
            translationX += pinchOffset;
            translationY += pinchOffset;

            invalidate();
            return true;
        }
    }

    private class BYGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Closes the view through finish only when no pinch happened in this gesture;
            // otherwise it returns the default listener result.
            if(!pinching) {
                finish();
                return true;
            }

            return super.onSingleTapUp(e);
        }
    }
}
