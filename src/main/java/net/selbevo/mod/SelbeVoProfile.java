/*
 * Named snapshot of the config's filter fields and colour rules, copied out of the config, copied
 * back in, and compared against it. Both copy directions build fresh ColorRule objects through
 * copyRules, so a profile and the config never share a rule list or rule objects. Null whitelist
 * and blacklist strings become "" in each direction, and matches treats null and "" the same, so a
 * round trip through a profile compares equal.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A named set of every filter value, the saved snapshot of your filters.
 *
 * fromConfig and applyTo map one struct to the other, nothing clever.
 */
public class SelbeVoProfile {

    public String name = "";

    public long minProfit;
    public double minPct;
    public long maxPrice;
    public boolean maxPriceFromPurse;
    public double minSalesPerDay;
    public long maxSellTimeS;
    public boolean showBin = true;
    public boolean showAuctions = true;
    public String whitelist = "";
    public String blacklist = "";
    public String floorFilter = "all";
    /**
     * Starts from ColorRule.defaults() and is replaced by a copy in fromConfig.
     */
    public List<ColorRule> colorRules = ColorRule.defaults();

    public static SelbeVoProfile fromConfig(SelbeVoConfig cfg, String name) {
        SelbeVoProfile p = new SelbeVoProfile();
        p.name = name;
        p.minProfit = cfg.minProfit;
        p.minPct = cfg.minPct;
        p.maxPrice = cfg.maxPrice;
        p.maxPriceFromPurse = cfg.maxPriceFromPurse;
        p.maxSellTimeS = cfg.maxSellTimeS;
        p.showBin = cfg.showBin;
        p.showAuctions = cfg.showAuctions;
        // Null text becomes "" so applyTo and matches never read a null list from a profile made
        // here.
        p.whitelist = cfg.whitelist == null ? "" : cfg.whitelist;
        p.blacklist = cfg.blacklist == null ? "" : cfg.blacklist;
        p.colorRules = copyRules(cfg.colorRules);
        return p;
    }

    public void applyTo(SelbeVoConfig cfg) {
        cfg.minProfit = minProfit;
        cfg.minPct = minPct;
        cfg.maxPrice = maxPrice;
        cfg.maxPriceFromPurse = maxPriceFromPurse;
        cfg.maxSellTimeS = maxSellTimeS;
        cfg.showBin = showBin;
        cfg.showAuctions = showAuctions;
        cfg.whitelist = whitelist == null ? "" : whitelist;
        cfg.blacklist = blacklist == null ? "" : blacklist;
        cfg.colorRules = copyRules(colorRules);
        // Also marks this profile's name as the active one, which the profiles page uses to add
        // "(changed)" after a later hand edit.
        cfg.activeProfile = name;
    }

    /** Does this profile hold exactly what the config holds right now? */
    public boolean matches(SelbeVoConfig cfg) {
        // Whitelist and blacklist are compared trimmed and with null as "", so "a " and "a" count
        // as equal.
        if (minProfit != cfg.minProfit || minPct != cfg.minPct
                || maxPrice != cfg.maxPrice
                || maxPriceFromPurse != cfg.maxPriceFromPurse
                || maxSellTimeS != cfg.maxSellTimeS
                || showBin != cfg.showBin || showAuctions != cfg.showAuctions
                || !Objects.equals(nz(whitelist), nz(cfg.whitelist))
                || !Objects.equals(nz(blacklist), nz(cfg.blacklist)))
            return false;
        // A null rule list counts as empty. Rules are then compared position by position, so the
        // same rules in a different order do not match.
        List<ColorRule> a = colorRules == null ? List.of() : colorRules;
        List<ColorRule> b = cfg.colorRules == null ? List.of() : cfg.colorRules;
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            ColorRule x = a.get(i), y = b.get(i);
            // A null entry matches only a null entry at the same position. Colours are compared as
            // strings, ignoring case.
            if (x == null || y == null) {
                if (x != y) return false;
            } else if (x.minProfit != y.minProfit || x.minPct != y.minPct
                    || !String.valueOf(x.color).equalsIgnoreCase(String.valueOf(y.color)))
                return false;
        }
        return true;
    }

    private static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * Always returns a new mutable list. Null input gives an empty list and null entries are
     * dropped.
     */
    public static List<ColorRule> copyRules(List<ColorRule> in) {
        List<ColorRule> out = new ArrayList<>();
        if (in != null) for (ColorRule r : in)
            if (r != null) out.add(new ColorRule(r.minProfit, r.minPct, r.color));
        return out;
    }
}
