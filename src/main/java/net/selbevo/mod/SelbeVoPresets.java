/*
 * Built-in filter presets, plus helpers that apply one to the config, tell whether the config
 * currently equals one, and keep preset names away from saved profiles. apply and matches touch
 * the same filter fields and both force maxPrice and maxSellTimeS to 0, so applying a preset
 * always makes matches true for it. activeName checks presets before saved profiles.
 */
package net.selbevo.mod;

import java.util.List;

/** One click names for a whole filter set. */
final class SelbeVoPresets {

    /**
     * purse sets maxPriceFromPurse. bin and auctions set showBin and showAuctions.
     */
    record Preset(String name, String desc, String tip,
            long minProfit, double minPct,
            boolean purse,          // cap buys at your purse money
            boolean bin, boolean auctions) {}

    static final List<Preset> ALL = List.of(
            new Preset("Starter", "small budget",
                    "For players with few coins: only deals your purse can pay,"
                            + " 500k+ profit and 8%+, BIN only. About 65 an hour with"
                            + " 20M in the purse, fewer with less.",
                    500_000, 8, true, true, false),
            new Preset("Balanced", "the recommended mix",
                    "1M+ profit and 5%+, every price, BIN and auctions. About 55"
                            + " deals an hour. This is the default.",
                    1_000_000, 5, false, true, true),
            new Preset("Big flips", "10M+ profit",
                    "Only big ones: 10M+ profit and 5%+. About 4 an hour, but each"
                            + " one counts.",
                    10_000_000, 5, false, true, true));

    private SelbeVoPresets() {}

    /**
     * The whitelist, blacklist and colour rules are not compared, so a config with custom lists
     * still counts as this preset.
     */
    static boolean matches(Preset p, SelbeVoConfig c) {
        return c.minProfit == p.minProfit() && c.minPct == p.minPct()
                && c.maxPrice == 0L && c.maxPriceFromPurse == p.purse()
                && c.maxSellTimeS == 0L
                && c.showBin == p.bin() && c.showAuctions == p.auctions();
    }

    /**
     * Also records the preset's name as activeProfile.
     */
    static void apply(Preset p, SelbeVoConfig c) {
        c.minProfit = p.minProfit();
        c.minPct = p.minPct();
        c.maxPrice = 0L;
        c.maxPriceFromPurse = p.purse();
        c.maxSellTimeS = 0L;
        c.showBin = p.bin();
        c.showAuctions = p.auctions();
        c.activeProfile = p.name();
    }

    /**
     * The comparison ignores case and surrounding spaces, so " starter " is taken. A null name is
     * compared as "", which matches none of the preset names.
     */
    static boolean isPresetName(String name) {
        return ALL.stream().anyMatch(p -> p.name().equalsIgnoreCase(
                name == null ? "" : name.trim()));
    }

    /** The name of whatever set is active now, preset or saved, else null. */
    static String activeName(SelbeVoConfig c) {
        // Presets come first, so a saved profile with the same values as a preset is reported
        // under the preset's name. Null entries and profiles without a name are skipped.
        for (Preset p : ALL) if (matches(p, c)) return p.name();
        if (c.profiles != null)
            for (SelbeVoProfile p : c.profiles)
                if (p != null && p.name != null && p.matches(c)) return p.name;
        return null;
    }
}
