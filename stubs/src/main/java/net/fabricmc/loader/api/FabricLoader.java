/* Stand-in for the Fabric loader (not the real loader): the game and config folders, and the
   mods found through the fabric.mod.json files on the class path. */
package net.fabricmc.loader.api;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static volatile Path gameDir = Path.of("run");

    public interface Version { String getFriendlyString(); }

    public interface ModMetadata { Version getVersion(); }

    public interface ModContainer { ModMetadata getMetadata(); }

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** stand-in only: the launcher picks the game folder */
    public static void setGameDir(Path dir) { gameDir = dir; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }

    public Optional<ModContainer> getModContainer(String id) {
        for (JsonObject mod : mods()) {
            if (id.equals(mod.get("id").getAsString())) {
                String version = mod.get("version").getAsString();
                ModMetadata meta = () -> () -> version;
                return Optional.of(() -> meta);
            }
        }
        return Optional.empty();
    }

    /** each mod's entry points of one kind, created as Fabric does, in class path order */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject points = mod.getAsJsonObject("entrypoints");
            if (points == null || !points.has(key)) continue;
            for (JsonElement name : points.getAsJsonArray(key)) {
                try {
                    // Each entry is taken as a plain class name built by its no-argument
                    // constructor. Fabric also accepts entries given as objects with an adapter,
                    // and Class::member references; both fail here.
                    out.add(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("entry point " + name + " of " + mod.get("id"), e);
                }
            }
        }
        return out;
    }

    private static List<JsonObject> mods() {
        List<JsonObject> out = new ArrayList<>();
        try {
            // The class path is scanned again on every call, where the real loader finds its mods
            // once at start.
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    out.add(JsonParser.parseReader(r).getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("fabric.mod.json unreadable", e);
        }
        return out;
    }
}
