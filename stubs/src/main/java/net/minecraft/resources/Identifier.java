/* Stand-in for a namespaced id such as minecraft:block.note_block.pling (not the real game). */
package net.minecraft.resources;

import java.util.regex.Pattern;

public final class Identifier {
    private static final Pattern VALID = Pattern.compile("(?:[a-z0-9_.-]+:)?[a-z0-9/._-]+");
    private final String id;

    private Identifier(String id) { this.id = id; }

    /** null when the text is no valid id; no namespace means minecraft */
    public static Identifier tryParse(String text) {
        if (text == null || !VALID.matcher(text).matches()) return null;
        return new Identifier(text.contains(":") ? text : "minecraft:" + text);
    }

    @Override public String toString() { return id; }
}
