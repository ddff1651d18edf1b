/*
 * Clamps and steps a panel's stored scale so the drawn size stays between 1 and 4 device pixels
 * per panel unit at any gui scale. effective() gives the drawn value. nudge() steps by a tenth
 * from the drawn value rather than the stored one. canNudge() compares drawn values, so a step
 * lost to the bounds reports false.
 */
package net.selbevo.mod;

import java.util.Locale;

/**
 * A panel's size. The stored scale is relative to the gui scale, and its bounds are in device
 * pixels per panel unit (1 to 4), so the panel can neither vanish nor fill the screen whatever
 * gui scale the player picks: at gui scale 2 the scale runs 0.5 to 2.0.
 */
final class PanelScale {

    /** Fewest device pixels per panel unit: below this the text is unreadable. */
    private static final double MIN_PX = 1;

    /** Most device pixels per panel unit: the 150-unit panel, 600 px, fits an 854 px window. */
    private static final double MAX_PX = 4;

    /** One nudge, as shown in tenths: 100% to 110%. */
    private static final double STEP = 0.1;

    private PanelScale() {}

    /** The scale the panel is drawn at: the stored one, clamped into the bounds. */
    static float effective(double scale, int guiScale) {
        return (float) clamp(scale, guiScale);
    }

    /** The effective scale one step up (dir > 0) or down, rounded to a tenth and clamped. */
    static double nudge(double scale, int dir, int guiScale) {
        // Example at gui scale 2: a stored 1.23 plus one step is 1.33, which rounds to 1.3. At 2.0
        // the next step rounds to 2.1 and clamps back to 2.0, so canNudge gives false.
        double next = effective(scale, guiScale) + Integer.signum(dir) * STEP;
        // Rounding drops float noise and puts a hand-set 1.23 back on the tenths.
        return clamp(Math.round(next * 10) / 10.0, guiScale);
    }

    /** Whether a nudge that way changes the drawn size; false at the bound. */
    static boolean canNudge(double scale, int dir, int guiScale) {
        return effective(nudge(scale, dir, guiScale), guiScale) != effective(scale, guiScale);
    }

    /** The scale as a whole percent: 1.2 gives "120%". */
    static String percent(float scale) {
        return String.format(Locale.ROOT, "%d%%", Math.round(scale * 100));
    }

    private static double clamp(double scale, int guiScale) {
        // No window yet (gui scale 0 or less) counts as gui scale 1.
        int gui = guiScale <= 0 ? 1 : guiScale;
        // At gui scale 3 this allows 1/3 to 4/3.
        return Math.max(MIN_PX / gui, Math.min(MAX_PX / gui, scale));
    }
}
