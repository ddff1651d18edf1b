/*
 * Computes and stores where panels sit on screen, in panel units. Stored places live in a map
 * keyed by panel id: get() reads without adding entries, while edit() and moveTo() create and
 * change them. dealDefault() gives the unmoved position beside a centred chest screen. place()
 * chooses between the stored drag and that default and clamps the result, so a panel always stays
 * within the window. describe() turns the same map into one log line.
 */
package net.selbevo.mod;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Where each panel sits and how big it is. Positions are in panel units: screen px divided by
 * the panel's effective scale (PanelScale), the units the panel paints in.
 */
final class PanelLayout {

    /** Every panel, in draw order. Not empty: the layout screen starts on the first. */
    static final List<String> IDS = List.of("deal");

    /** Size in px of the vanilla chest screen the deal panel sits beside. */
    private static final int CHEST_W = 176, CHEST_H = 222;

    /** One panel's stored layout, saved in SelbeVoConfig.panels. */
    static final class Place {
        /** relative to the gui scale; PanelScale clamps it when drawn */
        double scale = 1.0;
        /** a hidden panel is not drawn beside the menus, but stays editable */
        boolean shown = true;
        /** in panel units; null until the panel is dragged, which means the default place */
        Integer x, y;

        /** Whether the panel was dragged off its default place. */
        boolean moved() {
            // Both coordinates must be set; a place with only one of them still counts as the
            // default place.
            return x != null && y != null;
        }
    }

    private PanelLayout() {}

    /** The stored place, or a fresh default that is not stored, so reading never adds entries. */
    static Place get(Map<String, Place> panels, String id) {
        // A null map reads like an empty one.
        Place p = panels == null ? null : panels.get(id);
        return p != null ? p : new Place();
    }

    /** The stored place, created and stored first when there is none, for a change to keep. */
    static Place edit(Map<String, Place> panels, String id) {
        // Unlike get(), the map must not be null here. The new place is put in before it is
        // returned, so the caller's changes land in the stored map.
        Place p = panels.get(id);
        if (p == null) {
            p = new Place();
            panels.put(id, p);
        }
        return p;
    }

    /**
     * The deal panel's default top-left in panel units: right of a vanilla chest screen centred in
     * width x height px, level with its top. When a w wide panel would run off the window there,
     * it goes left of the chest instead.
     */
    static int[] dealDefault(int width, int height, int gap, float sc, int w) {
        // Example: width 854, height 480, gap 4, sc 2 and w 150 give left 339 and top 129, so x =
        // floor(519 / 2) = 259 and y = 64. Since 259 + 150 is within units(854, 2) = 427, the
        // panel stays right of the chest.
        int left = (width - CHEST_W) / 2, top = (height - CHEST_H) / 2;
        int x = (int) Math.floor((left + CHEST_W + gap) / sc);
        int y = (int) Math.floor(top / sc);
        // With w 180 instead, 439 > 427, so x = floor(335 / 2) - 180 = -13. The result is not
        // clamped here, so it can be negative.
        if (x + w > units(width, sc)) x = (int) Math.floor((left - gap) / sc) - w;
        return new int[]{x, y};
    }

    /**
     * Where a w x h panel goes on a screenW x screenH screen (all panel units): the dragged place,
     * else the default, kept on screen so a smaller window never loses a panel.
     */
    static int[] place(Place p, int screenW, int screenH, int w, int h, int defX, int defY) {
        boolean moved = p.moved();
        // Each axis is chosen and clamped on its own, and a stored place is used only when both x
        // and y are set.
        return new int[]{clamp(moved ? p.x : defX, screenW, w), clamp(moved ? p.y : defY, screenH, h)};
    }

    /** Screen px in panel units at scale sc, rounded down. */
    static int units(int px, float sc) {
        return (int) Math.floor(px / sc);
    }

    /** Stores a dragged position, kept on screen the same way place() keeps it. */
    static void moveTo(Place p, int x, int y, int screenW, int screenH, int w, int h) {
        p.x = clamp(x, screenW, w);
        p.y = clamp(y, screenH, h);
    }

    /** The name shown for a panel id. */
    static String name(String id) {
        return "deal".equals(id) ? "Deal" : id;
    }

    /** One log line for every panel, e.g. "deal 120% at 300,20" or "deal 100% default place hidden". */
    static String describe(Map<String, Place> panels) {
        StringJoiner out = new StringJoiner(", ");
        for (String id : IDS) {
            Place p = get(panels, id);
            out.add(id + " " + PanelScale.percent((float) p.scale)
                    + (p.moved() ? " at " + p.x + "," + p.y : " default place")
                    + (p.shown ? "" : " hidden"));
        }
        return out.toString();
    }

    /** v kept within 0..screen - size; 0 when the panel is larger than the screen. */
    private static int clamp(int v, int screen, int size) {
        // Example: v 500, screen 427 and size 150 give 277, the last spot where the right edge
        // still fits. With size 500 the upper bound is negative and max pins it to 0.
        return Math.max(0, Math.min(v, screen - size));
    }
}
