/* Stand-in for the game's key bindings (not the real game): the bound key, clicks and held state
   that the game feeds while no menu is open, and the key-to-binding lookup. */
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private InputConstants.Key key;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        // category is ignored here, while the real class keeps it; the new binding enters the key
        // lookup only through resetMapping.
        this.key = type.getOrCreate(keyCode);
    }

    public String getName() { return name; }

    /** stand-in only: the key the binding sits on, for KeyBindingHelper */
    public InputConstants.Key key() { return key; }

    public boolean isUnbound() { return key == InputConstants.UNKNOWN; }

    public Component getTranslatedKeyMessage() { return key.getDisplayName(); }

    public void setKey(InputConstants.Key key) { this.key = key; }

    public String saveString() { return key.getName(); }

    public boolean same(KeyMapping other) { return key == other.key; }

    public boolean isDown() { return down; }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** rebuilds the key lookup after bindings changed */
    public static void resetMapping() {
        MAP.clear();
        for (KeyMapping k : Minecraft.getInstance().options.keyMappings) if (!k.isUnbound()) MAP.put(k.key, k);
    }

    /** a key went down in game (no menu open) */
    public static void click(InputConstants.Key key) {
        KeyMapping k = MAP.get(key);
        if (k != null) k.clicks++;
    }

    public static void set(InputConstants.Key key, boolean down) {
        KeyMapping k = MAP.get(key);
        if (k != null) k.down = down;
    }

    /** a menu opened: every binding lets go */
    public static void releaseAll() {
        for (KeyMapping k : MAP.values()) k.down = false;
    }
}
