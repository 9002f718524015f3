/*
 * Stand-in for TourGuide of the TourGuide library (tourguide.tourguide, not on Maven Central):
 * one step of a tour. playOn lays a view over the activity's window that dims the screen except
 * a hole around the target view, marks the target with the pointer and shows the tooltip beside
 * it; cleanUp takes it off again.
 */
package tourguide.tourguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TourGuide {

    /** How the user moves on; the steps here are moved on by the caller. */
    public enum Technique {
        Click
    }

    private final Activity activity;
    private Overlay overlay;
    private Pointer pointer;
    private ToolTip toolTip;
    private OverlayView overlayView;

    private TourGuide(Activity activity) {
        this.activity = activity;
    }

    public static TourGuide init(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide with(Technique technique) {
        return this;
    }

    /**
     * Also changes the overlay of a step already on screen.
     */
    public TourGuide setOverlay(Overlay overlay) {
        this.overlay = overlay;
        if (overlayView != null) {
            overlayView.invalidate();
        }
        return this;
    }

    public TourGuide setPointer(Pointer pointer) {
        this.pointer = pointer;
        return this;
    }

    public TourGuide setToolTip(ToolTip toolTip) {
        this.toolTip = toolTip;
        return this;
    }

    /**
     * Shows the step on the target view; a step already shown is taken off first.
     */
    public TourGuide playOn(View target) {
        cleanUp();
        overlayView = new OverlayView(activity, target);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(overlayView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (toolTip != null && toolTip.enterAnimation != null) {
            overlayView.toolTipView.startAnimation(toolTip.enterAnimation);
        }
        return this;
    }

    public void cleanUp() {
        if (overlayView != null) {
            ViewGroup parent = (ViewGroup) overlayView.getParent();
            if (parent != null) {
                parent.removeView(overlayView);
            }
            overlayView = null;
        }
    }

    /**
     * The dimmed layer with its hole, the pointer and the tooltip. The target's place is read on
     * every layout and drawing, so the step follows the target when it moves.
     */
    @SuppressLint("ViewConstructor")
    private class OverlayView extends FrameLayout {

        private final View target;
        private final TextView toolTipView;
        private final View pointerView;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final Rect hole = new Rect();
        private final int margin;

        OverlayView(Context context, View target) {
            super(context);
            this.target = target;
            setWillNotDraw(false);
            margin = dp(8);

            toolTipView = new TextView(context);
            if (toolTip != null) {
                toolTipView.setText(toolTip.description);
                toolTipView.setBackgroundColor(toolTip.backgroundColor);
            } else {
                toolTipView.setVisibility(GONE);
            }
            toolTipView.setTextColor(Color.WHITE);
            toolTipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            toolTipView.setPadding(margin * 2, margin * 2, margin * 2, margin * 2);
            addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            pointerView = new View(context);
            if (pointer != null) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(pointer.color);
                pointerView.setBackground(dot);
            } else {
                pointerView.setVisibility(GONE);
            }
            addView(pointerView, new LayoutParams(dp(24), dp(24)));
        }

        private int dp(int value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        /**
         * The target's bounds in this view's coordinates.
         */
        private void updateHole() {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            int left = targetLocation[0] - ownLocation[0];
            int top = targetLocation[1] - ownLocation[1];
            hole.set(left, top, left + target.getWidth(), top + target.getHeight());
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int horizontal = toolTip == null ? Gravity.CENTER : toolTip.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int toolTipWidth = horizontal == Gravity.FILL_HORIZONTAL ? width - 2 * margin
                    : Math.min(width - 2 * margin, Math.max(width * 2 / 3, 1));
            toolTipView.measure(MeasureSpec.makeMeasureSpec(Math.max(toolTipWidth, 0),
                    horizontal == Gravity.FILL_HORIZONTAL ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            updateHole();
            int width = right - left;
            int height = bottom - top;

            int pointerSize = pointerView.getMeasuredWidth();
            pointerView.layout(hole.centerX() - pointerSize / 2, hole.centerY() - pointerSize / 2,
                    hole.centerX() + pointerSize / 2, hole.centerY() + pointerSize / 2);

            int gravity = toolTip == null ? Gravity.CENTER
                    : Gravity.getAbsoluteGravity(toolTip.gravity, getLayoutDirection());
            int toolTipWidth = toolTipView.getMeasuredWidth();
            int toolTipHeight = toolTipView.getMeasuredHeight();

            int x;
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    x = hole.left - toolTipWidth;
                    break;
                case Gravity.RIGHT:
                    x = hole.right;
                    break;
                default:
                    x = hole.centerX() - toolTipWidth / 2;
                    break;
            }
            int y;
            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    y = hole.top - toolTipHeight;
                    break;
                case Gravity.BOTTOM:
                    y = hole.bottom;
                    break;
                default:
                    y = hole.centerY() - toolTipHeight / 2;
                    break;
            }
            // Kept on the screen when the target is near an edge.
            x = Math.max(margin, Math.min(x, width - margin - toolTipWidth));
            y = Math.max(margin, Math.min(y, height - margin - toolTipHeight));
            toolTipView.layout(x, y, x + toolTipWidth, y + toolTipHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            updateHole();
            Overlay current = overlay != null ? overlay : new Overlay();
            paint.setColor(current.backgroundColor);
            path.reset();
            switch (current.style) {
                case Circle:
                    float radius = (float) Math.hypot(hole.width(), hole.height()) / 2;
                    path.addCircle(hole.exactCenterX(), hole.exactCenterY(), radius, Path.Direction.CW);
                    path.setFillType(Path.FillType.INVERSE_WINDING);
                    break;
                case Rectangle:
                    path.addRect(new RectF(hole), Path.Direction.CW);
                    path.setFillType(Path.FillType.INVERSE_WINDING);
                    break;
                default:
                    path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
                    break;
            }
            canvas.drawPath(path, paint);
        }

        /**
         * Touches are kept from the screen below as the overlay says; what is let through falls
         * to the views under this one.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            Overlay current = overlay != null ? overlay : new Overlay();
            boolean inHole = current.style != Overlay.Style.NoHole
                    && hole.contains((int) event.getX(), (int) event.getY());
            if (inHole) {
                return current.disableClickThroughHole;
            }
            return current.disableClick;
        }
    }
}
