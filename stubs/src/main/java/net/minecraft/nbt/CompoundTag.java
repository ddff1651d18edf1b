/* Stand-in for a data tag (not the real game): string values only. */
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds string values only; Minecraft's tag holds all tag types.
 */
public final class CompoundTag {
    private final Map<String, String> values = new HashMap<>();

    public void putString(String key, String value) { values.put(key, value); }

    public String getStringOr(String key, String fallback) { return values.getOrDefault(key, fallback); }

    public boolean isEmpty() { return values.isEmpty(); }

    public CompoundTag copy() {
        CompoundTag t = new CompoundTag();
        t.values.putAll(values);
        return t;
    }
}
