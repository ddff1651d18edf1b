/* Stand-in for one wrapped line of text (not the real game): the stand-in keeps it plain. */
package net.minecraft.util;

/**
 * Keeps no styles, unlike Minecraft's interface.
 */
public final class FormattedCharSequence {
    private final String text;

    public FormattedCharSequence(String text) { this.text = text; }

    @Override public String toString() { return text; }
}
