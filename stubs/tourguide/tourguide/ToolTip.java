/*
 * Stand-in for ToolTip of the TourGuide library (tourguide.tourguide, not on Maven Central): the
 * text of a tour step, shown beside the view the step points at.
 */
package tourguide.tourguide;

import android.view.Gravity;
import android.view.animation.Animation;

public class ToolTip {

    String description = "";
    int backgroundColor = 0xFF3F51B5;
    Animation enterAnimation;
    int gravity = Gravity.CENTER;

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ToolTip setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }

    /**
     * @param gravity the side of the target the tooltip is put on (TOP, BOTTOM, START, END, or
     *                combinations); CENTER puts it on the target itself
     */
    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
