/*
 * Stand-in for Pointer of the TourGuide library (tourguide.tourguide, not on Maven Central): a
 * marker drawn on the middle of the view a tour step points at.
 */
package tourguide.tourguide;

public class Pointer {

    int color = 0xCCFFFFFF;
}
