/* Stand-in for the game's key and mouse-button codes (not the real game): the codes, their
   saved names ("key.keyboard.b") and display names, and which keys are held right now. */
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class InputConstants {
    public static final int KEY_ESCAPE = 256, KEY_BACKSPACE = 259;

    /** keyboard codes with a name other than their letter or digit */
    private static final Map<Integer, String> NAMED = Map.ofEntries(
            Map.entry(32, "space"), Map.entry(256, "escape"), Map.entry(257, "enter"),
            Map.entry(258, "tab"), Map.entry(259, "backspace"), Map.entry(340, "left.shift"),
            Map.entry(341, "left.control"), Map.entry(342, "left.alt"), Map.entry(-1, "unknown"));
    private static final Set<Integer> DOWN = ConcurrentHashMap.newKeySet();

    public enum Type {
        KEYBOARD("key.keyboard"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) { this.prefix = prefix; }

        public synchronized Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, v -> new Key(this, v));
        }
    }

    public static final Key UNKNOWN = Type.KEYBOARD.getOrCreate(-1);

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        /** the saved name, e.g. key.keyboard.b or key.mouse.4 */
        public String getName() {
            if (type == Type.MOUSE) {
                return type.prefix + "." + (value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle"
                        : String.valueOf(value + 1));
            }
            if (NAMED.containsKey(value)) return type.prefix + "." + NAMED.get(value);
            if (value >= 290 && value <= 301) return type.prefix + ".f" + (value - 289);
            // Codes outside NAMED and F1 to F12, such as the arrow keys, become the single
            // character with that code here; the real game gives them names like
            // key.keyboard.right.
            return type.prefix + "." + Character.toLowerCase((char) value);
        }

        public Component getDisplayName() {
            String n = getName().substring(type.prefix.length() + 1);
            if (type == Type.MOUSE) {
                return Component.literal(Character.isDigit(n.charAt(0)) ? "Button " + n : cap(n) + " Button");
            }
            return Component.literal(n.length() == 1 ? n.toUpperCase(Locale.ROOT) : cap(n.replace('.', ' ')));
        }

        private static String cap(String s) {
            StringBuilder sb = new StringBuilder();
            for (String w : s.split(" ")) sb.append(sb.length() > 0 ? " " : "")
                    .append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            return sb.toString();
        }

        @Override public String toString() { return getName(); }
    }

    private InputConstants() {}

    public static Key getKey(KeyEvent e) { return Type.KEYBOARD.getOrCreate(e.key()); }

    /** a key from its saved name; UNKNOWN for a name no key has */
    public static Key getKey(String name) {
        for (Type t : Type.values()) {
            if (!name.startsWith(t.prefix + ".")) continue;
            // Only codes -1 to 342 are tried, so a saved name for any key with a higher code comes
            // back as UNKNOWN.
            for (int v = -1; v <= 342; v++) {
                Key k = t.getOrCreate(v);
                if (k.getName().equals(name)) return k;
            }
        }
        return UNKNOWN;
    }

    public static boolean isKeyDown(int key) { return DOWN.contains(key); }

    /** stand-in only: the launcher presses and releases physical keys */
    public static void setDown(int key, boolean down) {
        if (down) DOWN.add(key);
        else DOWN.remove(key);
    }
}
