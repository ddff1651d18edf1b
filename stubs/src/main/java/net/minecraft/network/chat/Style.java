/* Stand-in for the game's text style (not the real game): colour, bold, hover and click. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Keeps no italic, underline, strikethrough, font or insertion, which Minecraft's Style carries.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final ClickEvent click;
    private final HoverEvent hover;

    private Style(ChatFormatting color, Boolean bold, ClickEvent click, HoverEvent hover) {
        this.color = color;
        this.bold = bold;
        this.click = click;
        this.hover = hover;
    }

    public ChatFormatting getColor() { return color; }

    public ClickEvent getClickEvent() { return click; }

    public HoverEvent getHoverEvent() { return hover; }

    public Style withColor(ChatFormatting c) { return new Style(c, bold, click, hover); }

    public Style withBold(Boolean b) { return new Style(color, b, click, hover); }

    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, e, hover); }

    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, click, e); }

    /** a colour replaces the colour, bold sets bold, the other formats are not kept */
    public Style applyFormat(ChatFormatting f) {
        if (f.isColor()) return withColor(f);
        if (f == ChatFormatting.BOLD) return withBold(true);
        return f == ChatFormatting.RESET ? EMPTY : this;
    }

    /** this style's set parts over the other's */
    public Style applyTo(Style other) {
        return new Style(color != null ? color : other.color, bold != null ? bold : other.bold,
                click != null ? click : other.click, hover != null ? hover : other.hover);
    }
}
