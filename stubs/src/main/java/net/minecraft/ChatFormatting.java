/* Stand-in for the game's chat formatting codes (not the real game): the codes, their letters,
   and stripping them from text. */
package net.minecraft;

import java.util.regex.Pattern;

public enum ChatFormatting {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'),
    GOLD('6'), GRAY('7'), DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'),
    LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    OBFUSCATED('k'), BOLD('l'), STRIKETHROUGH('m'), UNDERLINE('n'), ITALIC('o'), RESET('r');

    private static final Pattern CODES = Pattern.compile("(?i)\u00a7[0-9a-fk-or]");
    private final char code;

    ChatFormatting(char code) { this.code = code; }

    public boolean isColor() { return ordinal() <= WHITE.ordinal(); }

    public static ChatFormatting getByCode(char c) {
        char lower = Character.toLowerCase(c);
        for (ChatFormatting f : values()) if (f.code == lower) return f;
        return null;
    }

    public static String stripFormatting(String text) {
        return text == null ? null : CODES.matcher(text).replaceAll("");
    }

    @Override
    public String toString() { return "\u00a7" + code; }
}
