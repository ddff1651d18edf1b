/*
 * Builds a flip's chat line as an ordered list of colored text parts, in either a classic layout
 * or a default one, and can flatten such a list back to plain text. The parts method picks the
 * layout from its boolean argument, emits a fixed bracketed prefix, and then adds each field only
 * when its Show toggle is on and, for optional fields, the Flip value is non-null. A part whose
 * title flag is set has empty text and marks where the item name goes; the text method fills that
 * slot.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

final class DealLine {
    static final String SELBEVO = "selbevo";
    static final String CLASSIC = "classic";
    static final String TIER = "tier";

    /**
     * One toggle per optional field; profit and the prefix are always emitted regardless of these
     * flags.
     */
    record Show(boolean price, boolean target, boolean pct, boolean floor,
                boolean volume, boolean sellTime, boolean fee) {}
    /**
     * The color is a color name, the TIER marker, or null; title marks the item-name slot rather
     * than literal text.
     */
    record Part(String text, String color, boolean bold, boolean title) {
        static Part of(String text, String color) { return new Part(text, color, false, false); }
    }

    private DealLine() {}

    /**
     * Trims and ignores case, so " Classic " matches, while null or any other value selects the
     * default layout.
     */
    static boolean classic(String style) {
        return style != null && CLASSIC.equalsIgnoreCase(style.trim());
    }

    static String initialStyle(boolean configFileExisted) {
        // An existing config yields null, which classic treats as the default layout; only a fresh
        // config starts in classic.
        return configFileExisted ? null : CLASSIC;
    }

    static List<Part> parts(Flip f, Show s, long profit, double pct, boolean classic) {
        List<Part> out = new ArrayList<>();
        out.add(Part.of("[", "dark_gray"));
        out.add(Part.of("SelbeVo", "gold"));
        out.add(Part.of("] ", "dark_gray"));

        if (classic) {
            // In classic the item name comes right after the prefix, before the labels and the
            // profit.
            out.add(new Part("", null, false, true));
            labels(out, f);
            if (s.price()) out.add(Part.of(" " + FlipChat.fmt(f.price), "white"));
            if (s.target() && f.targetSellPrice != null)
                out.add(Part.of((s.price() ? " -> " : " sell ") + FlipChat.fmt(f.targetSellPrice), "gray"));
            out.add(Part.of(" (", TIER));
            out.add(new Part(FlipChat.signed(profit), TIER, true, false));
            if (s.pct()) out.add(Part.of(" " + FlipChat.pctText(pct), TIER));
            out.add(Part.of(")", TIER));
            if (s.floor() && f.floor != null) {
                out.add(Part.of(" LBin: ", "gray"));
                out.add(Part.of(FlipChat.fmt(f.floor), "below".equals(f.floorVsTarget) ? "red" : "aqua"));
            }
            if (s.volume() && f.salesPerDay != null) {
                out.add(Part.of(" Vol: ", "gray"));
                // Fewer than one sale a day, such as 0.5, is shown in yellow.
                out.add(Part.of(FlipChat.rate(f.salesPerDay), f.salesPerDay < 1 ? "yellow" : "aqua"));
            }
            if (s.sellTime() && f.sellTimeS != null)
                out.add(Part.of(" ~" + FlipChat.duration(f.sellTimeS), "dark_gray"));
            if (s.fee() && f.fee != null) {
                out.add(Part.of(" Fee: ", "gray"));
                out.add(Part.of(FlipChat.fmt(f.fee), "dark_gray"));
            }
            return out;
        }

        // Default style: the signed profit reads first, then the labels, the
        // item name and the price fields. Every field is toggle-guarded.
        out.add(new Part(FlipChat.signed(profit), TIER, true, false));
        if (s.pct()) out.add(Part.of(" " + FlipChat.pctText(pct), TIER));
        labels(out, f);

        out.add(Part.of(" ", null));
        out.add(new Part("", null, false, true));
        if (s.price()) out.add(Part.of(" " + FlipChat.fmt(f.price), "white"));
        if (s.target() && f.targetSellPrice != null)
            out.add(Part.of((s.price() ? " → " : " sell ") + FlipChat.fmt(f.targetSellPrice), "gray"));

        if (s.floor() && f.floor != null)
            out.add(Part.of(" floor " + FlipChat.fmt(f.floor),
                    "below".equals(f.floorVsTarget) ? "red" : "dark_gray"));
        if (s.volume() && f.salesPerDay != null)
            out.add(Part.of(" " + FlipChat.rate(f.salesPerDay) + "/d",
                    f.salesPerDay < 1 ? "yellow" : "dark_gray"));
        if (s.sellTime() && f.sellTimeS != null)
            out.add(Part.of(" ~" + FlipChat.duration(f.sellTimeS), "dark_gray"));
        if (s.fee() && f.fee != null)
            out.add(Part.of(" fee " + FlipChat.fmt(f.fee), "dark_gray"));
        return out;
    }

    private static void labels(List<Part> out, Flip f) {
        // A null bin counts as an auction, just like false.
        if (!(f.bin != null && f.bin)) out.add(Part.of(" AUCTION", "yellow"));
        if (f.preApi) out.add(Part.of(" PRE-API", "light_purple"));
    }

    static String text(List<Part> parts, String itemName) {
        StringBuilder sb = new StringBuilder();
        // Each title part is replaced by the item name and colors are dropped, so the result is
        // plain text.
        for (Part p : parts) sb.append(p.title() ? itemName : p.text());
        return sb.toString();
    }
}
