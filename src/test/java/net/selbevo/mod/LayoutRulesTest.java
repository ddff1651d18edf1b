/*
 * Checks pure rules with no game running: PanelLayout placing and clamping panels, PanelScale
 * bounds and nudges, ProfileCode encoding and decoding, and SelbeVoNum's step ladders, coin and
 * percent parsing and version comparison. Each test calls static helpers with fixed numbers, so
 * the expected values also serve as worked examples of each rule.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The rules under panels, profile codes and the menus' numbers. */
class LayoutRulesTest {

    /** place keeps a panel on screen, moveTo stores it clamped, and a narrow window puts the default left. */
    @Test
    void panelPlacesStayOnScreen() {
        PanelLayout.Place p = new PanelLayout.Place();
        // The arguments are a 400x200 window, a 150x80 panel and a wanted spot of 40,30; it fits,
        // so the spot comes back unchanged.
        assertArrayEquals(new int[] {40, 30}, PanelLayout.place(p, 400, 200, 150, 80, 40, 30));
        // -31 is clamped to 0 and 500 to 200-80=120.
        assertArrayEquals(new int[] {0, 120}, PanelLayout.place(p, 400, 200, 150, 80, -31, 500));
        // A panel larger than its 100x50 window is pinned to 0,0 rather than pushed to negative
        // coordinates.
        assertArrayEquals(new int[] {0, 0}, PanelLayout.place(p, 100, 50, 150, 80, 40, 30));
        // moveTo clamps 999 to 400-150=250 and -5 to 0 and marks the place moved, after which
        // place uses the stored spot and ignores the wanted 40,30.
        PanelLayout.moveTo(p, 999, -5, 400, 200, 150, 80);
        assertTrue(p.moved());
        assertArrayEquals(new int[] {250, 0}, PanelLayout.place(p, 400, 200, 150, 80, 40, 30));
        assertArrayEquals(new int[] {594, 139}, PanelLayout.dealDefault(1000, 500, 6, 1f, 150));
        assertArrayEquals(new int[] {-31, 9}, PanelLayout.dealDefault(427, 240, 6, 1f, 150));
        assertArrayEquals(new int[] {383, 11}, PanelLayout.dealDefault(427, 240, 6, 0.8f, 150));
    }

    /** Scale bounds are 1 to 4 device pixels per unit at any gui scale; nudging stops at them. */
    @Test
    void panelScaleBoundsFollowGuiScale() {
        // With gui scale 1 the top is 4, with gui scale 4 the floor is 1/4 = 0.25, and gui scale 0
        // gives the same top of 4 as gui scale 1.
        assertEquals(4f, PanelScale.effective(10, 1));
        assertEquals(0.25f, PanelScale.effective(0.1, 4));
        assertEquals(4f, PanelScale.effective(10, 0));
        // At gui scale 2 the bounds are 0.5 and 2, so 2.0 cannot grow and 0.5 cannot shrink.
        assertFalse(PanelScale.canNudge(2.0, 1, 2));
        assertTrue(PanelScale.canNudge(2.0, -1, 2));
        assertFalse(PanelScale.canNudge(0.5, -1, 2));
        // 9 is first clamped to the top of 2 and then stepped down by 0.1 to 1.9; 1.23 stepped up
        // lands on 1.3, a multiple of 0.1, not on 1.33.
        assertEquals(1.9, PanelScale.nudge(9, -1, 2), 1e-9);
        assertEquals(1.3, PanelScale.nudge(1.23, 1, 2), 1e-9);
    }

    /** A profile code is found inside pasted text; garbage, cut-off and nameless codes give null. */
    @Test
    void profileCodesDecodeOnlyWholeNamedCodes() {
        SelbeVoProfile p = new SelbeVoProfile();
        p.name = "mine";
        p.minProfit = 7_000_000;
        String code = ProfileCode.encode(p);
        // The code is found inside surrounding chat text, so a whole pasted message decodes.
        assertEquals(7_000_000, ProfileCode.decode("<Bob> try " + code + " !").minProfit);
        assertNull(ProfileCode.decode(null));
        assertNull(ProfileCode.decode("hello"));
        // The right prefix with a made-up body still gives null.
        assertNull(ProfileCode.decode("SVP1.AAAAbbbbCCCC"));
        assertNull(ProfileCode.decode(code.substring(0, code.length() / 2)));
        // A blank name makes the decoded profile invalid even though encoding succeeds.
        p.name = " ";
        assertNull(ProfileCode.decode(ProfileCode.encode(p)));
    }

    /** Steps walk a non-ascending ladder both ways, wrap, and place off-ladder values by their pair. */
    @Test
    void stepsWalkTheLadder() {
        // The ladder starts at 0 and then falls; nextStep follows array order and wraps from the
        // last entry back to the first.
        long[] sell = {0, 86400, 21600, 7200, 1800};
        assertEquals(86400, SelbeVoNum.nextStep(0, sell));
        assertEquals(0, SelbeVoNum.nextStep(1800, sell));
        assertEquals(1800, SelbeVoNum.prevStep(0, sell));
        assertEquals(21600, SelbeVoNum.prevStep(7200, sell));
        // 10000 lies between 21600 and 7200, so next goes to 7200 and prev to 21600; 3600 lies
        // between 7200 and 1800 and goes to 1800 or 7200 in the same way.
        assertEquals(7200, SelbeVoNum.nextStep(10000, sell));
        assertEquals(21600, SelbeVoNum.prevStep(10000, sell));
        assertEquals(1800, SelbeVoNum.nextStep(3600, sell));
        assertEquals(7200, SelbeVoNum.prevStep(3600, sell));
        // Values outside every pair wrap: 100000 steps to 0, and -5 steps back to the last entry,
        // 1800.
        assertEquals(0, SelbeVoNum.nextStep(100000, sell));
        assertEquals(1800, SelbeVoNum.prevStep(-5, sell));
    }

    /** Coin and percent boxes: units, commas, blank, junk, limits; editCoins reads back exactly. */
    @Test
    void numbersParseAndRoundTrip() {
        assertEquals(2_000_000, SelbeVoNum.parseCoins("2m", -1));
        assertEquals(1_500_000_000, SelbeVoNum.parseCoins(" 1.5 B ", -1));
        assertEquals(2_500, SelbeVoNum.parseCoins("2,500", -1));
        // Decimals count only down to whole coins, so 1.2345678k is 1234.
        assertEquals(1_234, SelbeVoNum.parseCoins("1.2345678k", -1));
        assertEquals(0, SelbeVoNum.parseCoins("", -1));
        // Negative numbers and exponent form are refused, and so is 99999999999b, which would
        // overflow a long.
        for (String bad : new String[] {"abc", "-5", "2mm", "1e3", "99999999999b"}) {
            assertEquals(-1, SelbeVoNum.parseCoins(bad, -1), bad);
        }
        assertEquals("", SelbeVoNum.editCoins(0));
        assertEquals("2.5m", SelbeVoNum.editCoins(2_500_000));
        // The round trip has to be exact even for Long.MAX_VALUE, so editCoins cannot round away
        // digits that a unit would hide.
        for (long v : new long[] {999, 500_000, 1_234_567, 1_500_000_000, Long.MAX_VALUE}) {
            assertEquals(v, SelbeVoNum.parseCoins(SelbeVoNum.editCoins(v), -1));
        }
        assertEquals(12.5, SelbeVoNum.parsePct(" 12.5% ", -1));
        // Unlike coins, percents may be negative.
        assertEquals(-3, SelbeVoNum.parsePct("-3", -1));
        assertEquals(0, SelbeVoNum.parsePct("", -1));
        for (String bad : new String[] {"abc", "5d", "NaN", "1e3", "%"}) {
            assertEquals(-1, SelbeVoNum.parsePct(bad, -1), bad);
        }
    }

    /** Versions compare part by part as numbers. */
    @Test
    void versionsCompareByNumber() {
        assertTrue(SelbeVoNum.isNewer("1.10", "1.9"));
        assertFalse(SelbeVoNum.isNewer("1.9", "1.10"));
        // 1.2 and 1.2.0 are equal, so neither is newer; 1.02 equals 1.2 because parts compare as
        // numbers.
        assertFalse(SelbeVoNum.isNewer("1.2", "1.2.0"));
        assertTrue(SelbeVoNum.isNewer("1.2.1", "1.2"));
        assertFalse(SelbeVoNum.isNewer("1.02", "1.2"));
        // The -beta suffix does not stop the leading 2 from winning.
        assertTrue(SelbeVoNum.isNewer("2.0-beta", "1.9.9"));
        assertFalse(SelbeVoNum.isNewer(null, "1"));
    }
}
