/*
 * Holds a colour name with a minimum profit and percentage; the defaults rank profits of 50M as
 * light purple, 10M as gold and anything else as green.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

public class ColorRule {
    public long minProfit;
    public double minPct;
    public String color;

    public ColorRule() {}

    public ColorRule(long minProfit, double minPct, String color) {
        this.minProfit = minProfit;
        this.minPct = minPct;
        this.color = color;
    }

    /**
     * a new list each call, highest threshold first, all with minPct 0.
     */
    public static List<ColorRule> defaults() {
        List<ColorRule> rules = new ArrayList<>();
        rules.add(new ColorRule(50_000_000L, 0, "LIGHT_PURPLE"));
        rules.add(new ColorRule(10_000_000L, 0, "GOLD"));
        rules.add(new ColorRule(0L, 0, "GREEN"));
        return rules;
    }
}
