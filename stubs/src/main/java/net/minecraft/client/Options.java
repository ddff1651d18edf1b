/* Stand-in for the game's options (not the real game): the key bindings, saved to options.txt
   in the game folder and read back at the next start. */
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public KeyMapping[] keyMappings;
    private final Path file;
    private final Map<String, String> saved = new HashMap<>();

    Options(Path gameDir) {
        file = gameDir.resolve("options.txt");
        // Only these eight bindings exist here; the real game has many more.
        String[][] vanilla = {{"key.forward", "w"}, {"key.left", "a"}, {"key.back", "s"}, {"key.right", "d"},
                {"key.jump", "space"}, {"key.inventory", "e"}, {"key.drop", "q"}, {"key.chat", "t"}};
        List<KeyMapping> keys = new ArrayList<>();
        for (String[] v : vanilla) {
            keys.add(new KeyMapping(v[0], InputConstants.Type.KEYBOARD,
                    InputConstants.getKey("key.keyboard." + v[1]).getValue(), "key.categories.movement"));
        }
        keyMappings = keys.toArray(new KeyMapping[0]);
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file)) {
                    int colon = line.indexOf(':');
                    if (colon > 0) saved.put(line.substring(0, colon), line.substring(colon + 1));
                }
            }
        } catch (IOException e) {
            System.out.println("[game] options.txt unreadable: " + e);
        }
        for (KeyMapping k : keyMappings) load(k);
    }

    /** stand-in only: a binding that a mod added, with what options.txt holds for it */
    public void add(KeyMapping k) {
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = k;
        load(k);
    }

    private void load(KeyMapping k) {
        String v = saved.get("key_" + k.getName());
        if (v != null) k.setKey(InputConstants.getKey(v));
    }

    public void save() {
        StringBuilder sb = new StringBuilder();
        // Only key bindings are written, and the whole file is replaced, so any other lines
        // options.txt held are lost; the real game writes all of its settings.
        for (KeyMapping k : keyMappings) sb.append("key_").append(k.getName()).append(':').append(k.saveString()).append('\n');
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString());
        } catch (IOException e) {
            System.out.println("[game] options.txt not saved: " + e);
        }
    }
}
