/* Stand-in for the game's drawing (not the real game): nothing is rendered; every text, widget
   and tooltip drawn is recorded as a line, at its screen position after the pose's scale. */
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final List<String> drawn = new ArrayList<>();
    private final Pose pose = new Pose();

    /** stand-in only: what this frame drew */
    public List<String> drawn() { return drawn; }

    /** stand-in only: a line for a widget */
    public void record(String line) { drawn.add(line); }

    public Pose pose() { return pose; }

    /**
     * Fills nothing and records nothing here, unlike Minecraft, which draws the rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int color) {}

    public void text(Font font, String s, int x, int y, int color) {
        float sc = pose.scale;
        drawn.add("text " + Math.round(x * sc) + "," + Math.round(y * sc) + " '" + s + "'"
                + (sc != 1f ? " scale " + sc : ""));
    }

    public void text(Font font, Component c, int x, int y, int color) { text(font, c.getString(), x, y, color); }

    public void text(Font font, FormattedCharSequence s, int x, int y, int color) { text(font, s.toString(), x, y, color); }

    public void centeredText(Font font, Component c, int x, int y, int color) {
        text(font, c, x - font.width(c) / 2, y, color);
    }

    public void textWithWordWrap(Font font, Component c, int x, int y, int w, int color) {
        for (FormattedCharSequence line : font.split(c, w)) {
            text(font, line, x, y, color);
            y += font.lineHeight;
        }
    }

    public void setTooltipForNextFrame(List<FormattedCharSequence> lines, int x, int y) {
        drawn.add("tooltip '" + lines.stream().map(Object::toString).collect(Collectors.joining(" | ")) + "'");
    }

    public static final class Pose {
        private final Deque<Float> saved = new ArrayDeque<>();
        private float scale = 1f;

        public Pose pushMatrix() { saved.push(scale); return this; }

        public Pose popMatrix() { scale = saved.pop(); return this; }

        /**
         * Only the x factor is kept; a matrix stack scales each axis by its own factor.
         */
        public Pose scale(float x, float y) { scale *= x; return this; }
    }
}
