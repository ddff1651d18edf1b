/* Stand-in for the game's chat text (not the real game): literal and translated text with styles
   and siblings, read back as plain text. */
package net.minecraft.network.chat;

import java.util.List;
import java.util.Map;

public interface Component {
    /** The few vanilla names the stand-in game shows; any other key reads as itself. */
    Map<String, String> LANGUAGE = Map.of(
            "key.forward", "Walk Forwards", "key.left", "Strafe Left", "key.back", "Walk Backwards",
            "key.right", "Strafe Right", "key.jump", "Jump", "key.inventory", "Open/Close Inventory",
            "key.drop", "Drop Selected Item", "key.chat", "Open Chat");

    String contents();

    Style getStyle();

    List<Component> getSiblings();

    /** the text of this part and every sibling, without styles */
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : getSiblings()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent copy() {
        MutableComponent out = new MutableComponent(contents());
        out.setStyle(getStyle());
        for (Component c : getSiblings()) out.append(c.copy());
        return out;
    }

    static MutableComponent empty() { return new MutableComponent(""); }

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /**
     * Resolved once, from the eight names above; Minecraft resolves the key through the current
     * language each time the text is read.
     */
    static MutableComponent translatable(String key) {
        return new MutableComponent(LANGUAGE.getOrDefault(key, key));
    }
}
