/*
 * Holds every setting as public fields that Gson reads from and writes to one JSON file. load()
 * reads the file and falls back to defaults when it is missing, empty or unreadable. It also fills
 * in null collections and an unset chat style, and writes the file back except when an existing
 * file failed to read. save() writes the whole object. The screens read these fields through
 * SelbeVoMod.CONFIG, and applyRecommended() resets a chosen subset to the recommended values.
 */
package net.selbevo.mod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The settings, kept as pretty-printed JSON in the Fabric config folder so a player can read and
 * fix them by hand. Field defaults are what a key absent from the file gets.
 */
public class SelbeVoConfig {

    /** The live feed, used when the url setting is blank. */
    static final String DEFAULT_URL = "wss://modsite.example/ws/v1/flips";

    /** The deal sound out of the box. */
    static final String DEFAULT_SOUND = "minecraft:block.note_block.pling";

    /** Pretty printed so the file reads well by hand. */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    // ---- filters (what a profile holds) ----

    /** Least profit in coins; 0 = off. */
    public long minProfit = 1_000_000L;
    /** Least profit as a percent of the price; 0 = off. */
    public double minPct = 5;
    /** Highest price in coins; 0 = off. */
    public long maxPrice = 0L;
    /** Cap the price at the purse read off the sidebar. */
    public boolean maxPriceFromPurse = false;
    /** Longest usual sell time in seconds; 0 = off. */
    public long maxSellTimeS = 0L;
    /** Show buy-it-now deals. */
    public boolean showBin = true;
    /** Show auction deals. */
    public boolean showAuctions = true;
    /** When not blank, only these items. */
    public String whitelist = "";
    /** Never these items. */
    public String blacklist = "";
    /** Profit colours, first match wins. */
    public List<ColorRule> colorRules = ColorRule.defaults();
    /** Name of the preset or profile last picked; "" for none. */
    public String activeProfile = "";
    /** The player's own saved filter sets. */
    public List<SelbeVoProfile> profiles = new ArrayList<>();

    // ---- feed ----

    /** Headline profit from the real sell price rather than the target. */
    public boolean useRealProfit = true;
    /** The Deals toggle: deals in chat at all. */
    public boolean enabled = true;
    /** The player's key; blank = free mode. */
    public String apiKey = "";
    /** The feed URL; a setting so a test run can point it at this machine. */
    public String url = DEFAULT_URL;

    // ---- sound and screen alert ----

    /** Play a sound for a deal. */
    public boolean sound = true;
    /** Least profit for the sound. */
    public long soundMinProfit = 10_000_000L;
    /** Sound event id. */
    public String soundName = DEFAULT_SOUND;
    /** Big title for a deal. */
    public boolean screenAlert = false;
    /** Least profit for the title. */
    public long screenAlertMinProfit = 10_000_000L;

    // ---- chat line ----

    /** Parts of the deal line, each on or off. */
    public boolean showPrice = true, showTarget = true, showPct = true, showFloor = true,
            showVolume = true, showSellTime = true;
    /** The AH fee on the deal line. */
    public boolean showFee = false;
    /** Deal line layout; null until load() picks one (DealLine.initialStyle). */
    public String chatStyle = null;
    /** What clicking a deal line does: "open" runs the view command, "copy" copies it. */
    public String clickAction = "open";
    /** Also show deals the server replays after a reconnect. */
    public boolean showReplay = false;
    /** Hold mode for the deal hotkey. */
    public boolean hold = false;

    /** Panel places by panel id (PanelLayout.IDS); only panels that were changed. */
    public Map<String, PanelLayout.Place> panels = new LinkedHashMap<>();

    /** True when load() found no file: a fresh install. Not saved. */
    transient boolean fresh;

    /** {@code <config dir>/selbevo.json} */
    private static Path file() {
        // The folder comes from the Fabric loader, so the file sits with the other mods' config
        // files.
        return FabricLoader.getInstance().getConfigDir().resolve("selbevo.json");
    }

    /**
     * Reads the file. No file is a fresh install and gets the recommended setup. An unreadable
     * file is logged and defaults are used.
     */
    static SelbeVoConfig load() {
        Path file = file();
        // Checked before reading, so a missing file, a fresh install, can be told apart from one
        // that failed to read.
        boolean existed = Files.exists(file);
        SelbeVoConfig cfg = null;
        if (existed) {
            try {
                // Gson builds the object with its no-argument constructor, so keys missing from
                // the file keep the field initializers.
                cfg = GSON.fromJson(Files.readString(file), SelbeVoConfig.class);
                // An empty file reads as null.
                if (cfg == null) SelbeVoLog.add("config " + file + " is empty, using defaults");
            } catch (Exception e) {
                SelbeVoLog.add("config " + file + " unreadable, using defaults: " + e.getMessage());
            }
        }
        // There are three cases. No file gives defaults plus the recommended setup, marked fresh,
        // and is saved. An empty or broken file gives plain defaults and is not saved. A good file
        // is used as read and is saved.
        boolean readable = cfg != null;
        if (cfg == null) cfg = new SelbeVoConfig();
        if (!existed) {
            cfg.applyRecommended();
            cfg.fresh = true;
        }
        // A file can hold null where the screens expect a list to edit.
        if (cfg.profiles == null) cfg.profiles = new ArrayList<>();
        if (cfg.panels == null) cfg.panels = new LinkedHashMap<>();
        // initialStyle gets whether a file existed, not whether it could be read.
        if (cfg.chatStyle == null) cfg.chatStyle = DealLine.initialStyle(existed);
        // Writes new fields into the file right away. A broken file is left for the player to
        // fix until the next settings change overwrites it.
        if (readable || !existed) cfg.save();
        return cfg;
    }

    /** Writes the file; a failure is logged, never thrown, so a settings click can't crash. */
    void save() {
        try {
            Path file = file();
            Files.createDirectories(file.getParent());
            // The whole object is written each time, including fields still at their defaults.
            Files.writeString(file, GSON.toJson(this));
        } catch (Exception e) {
            SelbeVoLog.add("config not saved: " + e);
        }
    }

    /** Whether a key is set. */
    boolean hasKey() {
        return apiKey != null && !apiKey.isBlank();
    }

    /** The feed URL to dial: the setting trimmed, or the default when blank. */
    String effectiveUrl() {
        // Surrounding spaces are trimmed, and an all-space setting counts as blank.
        return url == null || url.isBlank() ? DEFAULT_URL : url.trim();
    }

    /**
     * The recommended setup: Balanced filters, the default chat line, colours and sound from 10M.
     * Item lists, profiles, hotkey, key, url, Deals toggle, screen alert, hold and panels stay,
     * as does the chat style.
     */
    void applyRecommended() {
        // Every preset named Balanced is applied in list order; if none has that name, the filters
        // are left as they were.
        for (SelbeVoPresets.Preset p : SelbeVoPresets.ALL)
            if (p.name().equals("Balanced")) SelbeVoPresets.apply(p, this);
        // These are set after the preset, so they hold these values whatever the preset did.
        showPrice = showTarget = showPct = showFloor = showVolume = showSellTime = true;
        showFee = false;
        showReplay = false;
        useRealProfit = true;
        clickAction = "open";
        colorRules = ColorRule.defaults();
        sound = true;
        soundMinProfit = 10_000_000L;
        soundName = DEFAULT_SOUND;
    }
}
