package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical layout of the main menu, one place instead of literals per tab.
 * Every position is a pure function of the window height; a layout fits when
 * its bottom is at most height - {@link #MARGIN}.
 */
final class MenuLayout {

    static final int TOP = 24;
    static final int MARGIN = 2;
    /** one text line */
    static final int LINE = 10;

    private MenuLayout() {}

    static int buttonH(int height) {
        // Below 300px of height, buttons are 18 tall with a 3px gap (21 top-to-top); otherwise 20
        // and 4 (24).
        return height < 300 ? 18 : 20;
    }

    /** top-to-top distance between stacked action buttons, gap included */
    static int gap(int height) {
        return buttonH(height) + (height < 300 ? 3 : 4);
    }

    /** content column width: at most 400, with 16px on each side */
    static int width(int screenWidth) {
        // Example: width 500 gives 400, width 300 gives 268.
        return Math.min(400, screenWidth - 32);
    }

    /** a bottom row ending at {@code bottom} fits the window */
    static boolean fits(int bottom, int height) {
        return bottom <= height - MARGIN;
    }

    // ---- Home: status, problems, flips button, history line ----

    record Home(int status, int allSet, List<Integer> problems, int flips, int flipsLine, int last, int bottom) {}

    /**
     * @param problemButtons one entry per problem row, true when the row carries a button
     */
    static Home home(int height, List<Boolean> problemButtons) {
        // Example: height 400 with no problems gives status 24, allSet 38, flips 58, flipsLine 81,
        // last 96 and bottom 116. allSet stays -1 whenever any problem row exists.
        int h = buttonH(height);
        int y = TOP;
        int status = y;
        y += 14;
        int allSet = -1;
        List<Integer> problems = new ArrayList<>();
        if (problemButtons.isEmpty()) {
            allSet = y;
            y += 14;
        }
        for (boolean button : problemButtons) {
            problems.add(y);
            // A row with a button takes a full button gap; a text-only row takes 14.
            y += button ? gap(height) : 14;
        }
        y += 6;
        int flips = y;
        y += h + 3;
        int flipsLine = y;
        y += 15;
        return new Home(status, allSet, problems, flips, flipsLine, y, y + h);
    }

    // ---- Flips tab: coverage, four button rows, hint, risk warning ----

    record Flips(int coverage, int[] rows, int hint, int risk, int last, int bottom) {}

    static Flips flips(int height) {
        int h = buttonH(height);
        int g = gap(height);
        // Example at height 400: rows 40, 64, 88, 112; hint 136, risk 148, last 164, bottom 184.
        int y = 40; // first button row, below the coverage lines
        int[] rows = {y, y + g, y + 2 * g, y + 3 * g};
        y = rows[3] + h + 4;
        int hint = y;
        y += 12;
        int risk = y;
        y += 16;
        return new Flips(TOP, rows, hint, risk, y, y + h);
    }

    // ---- Flips inputs, second page: two buttons, help lines, back ----

    record FlipsMore(int[] rows, int help, int last, int bottom) {}

    static FlipsMore flipsMore(int height, int helpLines) {
        int h = buttonH(height);
        int g = gap(height);
        int first = TOP;
        int second = first + g;
        int help = second + h + 6;
        int last = help + helpLines * LINE + 6;
        return new FlipsMore(new int[] {first, second}, help, last, last + h);
    }

    // ---- Settings: key panel, hint, data buttons ----

    record Settings(int status, int msg, int activate, int paste, int website, int hint,
                    int last, int keys, int bottom) {}

    static Settings settings(int height, boolean activate, int hintLines, int keysLines) {
        int h = buttonH(height);
        int g = gap(height);
        int y = TOP;
        int status = y;
        y += 13;
        int msg = y;
        y += 14;
        // Exactly one of act and website is set; the other stays -1.
        int act = -1;
        if (activate) {
            act = y; // the Activate button is optional
            y += g;
        }
        int paste = y;
        y += g;
        int website = -1;
        if (!activate) {
            website = y; // the site link takes Activate's place
            y += g;
        }
        y += 2;
        int hint = y;
        y += hintLines * LINE + 8;
        int last = y;
        // keys sits a full gap plus 2 below the last button row, and the bottom is whichever of
        // that text or the button ends lower.
        y += g + 2;
        int keys = y;
        // the text starting at `keys` may run past the last button
        return new Settings(status, msg, act, paste, website, hint, last, keys,
                Math.max(last + h, keys + keysLines * LINE - 2));
    }
}
