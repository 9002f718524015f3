/*
 * Stand-in for Overlay of the TourGuide library (tourguide.tourguide, not on Maven Central): how
 * the screen is dimmed around the view a tour step points at, and which touches it lets through.
 */
package tourguide.tourguide;

public class Overlay {

    /** The shape of the hole left around the target view; NoHole dims the target too. */
    public enum Style {
        Circle, Rectangle, NoHole
    }

    int backgroundColor = 0x99000000;
    boolean disableClick = false;
    boolean disableClickThroughHole = false;
    Style style = Style.Circle;

    public Overlay setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * @param disableClick true: touches on the dimmed part do not reach the screen below
     */
    public Overlay disableClick(boolean disableClick) {
        this.disableClick = disableClick;
        return this;
    }

    /**
     * @param disableClickThroughHole true: touches on the hole do not reach the target either
     */
    public Overlay disableClickThroughHole(boolean disableClickThroughHole) {
        this.disableClickThroughHole = disableClickThroughHole;
        return this;
    }

    public Overlay setStyle(Style style) {
        this.style = style;
        return this;
    }
}
