/* Stand-in for the game's font (not the real game): every glyph is 6 px wide, lines wrap at
   spaces. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Every code point counts 6 px here, while Minecraft measures each glyph's own width, so widths,
 * wrapping and centring differ from the game.
 */
public class Font {
    public static final int GLYPH = 6;
    public final int lineHeight = 9;

    public int width(String s) { return s.codePointCount(0, s.length()) * GLYPH; }

    public int width(Component c) { return width(c.getString()); }

    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        int max = Math.max(1, maxWidth / GLYPH);
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                if (line.length() > 0 && line.length() + 1 + word.length() > max) {
                    out.add(new FormattedCharSequence(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
                while (line.length() > max) {
                    out.add(new FormattedCharSequence(line.substring(0, max)));
                    line.delete(0, max);
                }
            }
            out.add(new FormattedCharSequence(line.toString()));
        }
        return out;
    }
}
