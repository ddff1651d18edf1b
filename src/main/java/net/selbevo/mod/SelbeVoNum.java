/*
 * Pure number helpers for the menus, with no game classes and no state: step lists for cycling
 * buttons, coin amounts as short text with k, m or b and back, typed percents, and dotted version
 * strings. nextStep and prevStep both try indexOf for an exact hit, then between for a value off
 * the list. editCoins and parseCoins use the same powers of a thousand, so one reads back what the
 * other writes.
 */
package net.selbevo.mod;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Number plumbing for the menus: step buttons, coin and percent boxes, version compare. Pure, so
 * it can be tested without a game.
 */
final class SelbeVoNum {

    /** digits, an optional fraction, an optional unit: "2", "2.5m", "500k", "1.5b" */
    private static final Pattern COINS = Pattern.compile("(\\d+(?:\\.\\d+)?)([kmb]?)");

    /** a plain decimal; Double.parseDouble alone would also take "5d", "0x1p3" and "NaN" */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)");

    /** The largest amount a coin field can hold. */
    private static final BigDecimal MAX_LONG = BigDecimal.valueOf(Long.MAX_VALUE);

    private SelbeVoNum() {}

    /**
     * The step after v. On the ladder: the next one, wrapping to the first. Between two
     * neighbours: the later of the last such pair. Anywhere else: the first step.
     */
    static long nextStep(long v, long[] steps) {
        // An exact hit is tried first, so a value equal to a step is never treated as lying
        // between two. Take steps 0, 100, 60 and v 80: there is no hit, and 80 lies inside both
        // 0..100 and 100..60. between returns the later pair, 1, so the result is steps[2], 60.
        // The array needs at least one step.
        int i = indexOf(v, steps);
        // The modulo turns the step after the last one into steps[0].
        if (i >= 0) return steps[(i + 1) % steps.length];
        int pair = between(v, steps);
        return pair >= 0 ? steps[pair + 1] : steps[0];
    }

    /**
     * The step before v. On the ladder: the previous one, wrapping to the last. Between two
     * neighbours: the earlier of the last such pair. Anywhere else: the last step.
     */
    static long prevStep(long v, long[] steps) {
        int i = indexOf(v, steps);
        // Java's % keeps the sign, so steps.length is added first to keep the index non-negative;
        // at i 0 this gives the last index.
        if (i >= 0) return steps[(i - 1 + steps.length) % steps.length];
        int pair = between(v, steps);
        return pair >= 0 ? steps[pair] : steps[steps.length - 1];
    }

    private static int indexOf(long v, long[] steps) {
        // With a repeated step, the first index wins.
        for (int i = 0; i < steps.length; i++) if (steps[i] == v) return i;
        return -1;
    }

    /**
     * The index of the first of the last neighbour pair that v lies strictly inside, or -1. The
     * arrays are in walk order, not sorted (SELL_WITHIN goes 0, 1d, 6h, 2h, 30m), so each pair is
     * checked whichever way round it runs.
     */
    private static int between(long v, long[] steps) {
        int found = -1;
        for (int i = 0; i + 1 < steps.length; i++) {
            long lo = Math.min(steps[i], steps[i + 1]), hi = Math.max(steps[i], steps[i + 1]);
            // Strict bounds leave the ends to indexOf. found is overwritten on each match, so the
            // last matching pair is the one returned.
            if (lo < v && v < hi) found = i;
        }
        return found;
    }

    /**
     * A coin amount as box text, exact, in the largest unit that keeps it at least 1: "2.5m",
     * "500k", "999". 0 gives "" so the box shows its hint. parseCoins reads it back unchanged.
     */
    static String editCoins(long coins) {
        if (coins == 0) return "";
        long abs = Math.abs(coins);
        // The unit comes from the magnitude, so a negative amount gets the same unit as its
        // positive. Example: 2_500_000 gives shift 6, then 2.500000, stripped to 2.5, with unit m,
        // giving 2.5m.
        int shift = abs >= 1_000_000_000L ? 9 : abs >= 1_000_000L ? 6 : abs >= 1_000L ? 3 : 0;
        String unit = shift == 9 ? "b" : shift == 6 ? "m" : shift == 3 ? "k" : "";
        // stripTrailingZeros can leave an exponent (2E+1); toPlainString writes it out as 20.
        return BigDecimal.valueOf(coins).movePointLeft(shift).stripTrailingZeros().toPlainString() + unit;
    }

    /**
     * A typed coin amount: "2m", "500k", "1.5b", "1,234,567". Blank is 0. Fractions of a coin are
     * cut off. Negative, too big or unreadable text gives dflt.
     */
    static long parseCoins(String text, long dflt) {
        if (text == null) return dflt;
        // Commas and spaces are dropped anywhere, so 1,234,567 and 2 m both read. Lower-casing
        // lets 2.5M match the lower-case units.
        String s = text.trim().toLowerCase(Locale.ROOT).replace(",", "").replace(" ", "");
        if (s.isEmpty()) return 0;
        Matcher m = COINS.matcher(s);
        // The whole string must match, so a sign, a second unit or any other letter gives dflt;
        // that is how negatives are refused.
        if (!m.matches()) return dflt;
        int shift = switch (m.group(2)) {
            case "k" -> 3;
            case "m" -> 6;
            case "b" -> 9;
            default -> 0;
        };
        // BigDecimal keeps "1.234567m" exact, where a double would land a coin off.
        BigDecimal v = new BigDecimal(m.group(1)).movePointRight(shift).setScale(0, RoundingMode.DOWN);
        // The range check comes before longValue, which would drop the high bits of an oversized
        // value and return a wrong number.
        return v.compareTo(MAX_LONG) > 0 ? dflt : v.longValue();
    }

    /**
     * A typed percent: "5", "12.5", "12.5%". Blank is 0. Negative numbers come back as they are
     * (callers check the range); anything else gives dflt.
     */
    static double parsePct(String text, double dflt) {
        if (text == null) return dflt;
        String s = text.trim();
        if (s.isEmpty()) return 0;
        if (s.endsWith("%")) s = s.substring(0, s.length() - 1).trim();
        // The pattern allows a sign and forms such as 5., .5 and 12.5, but no exponent, letters or
        // hex.
        if (!DECIMAL.matcher(s).matches()) return dflt;
        double v = Double.parseDouble(s);
        // Enough digits overflow to infinity.
        return Double.isFinite(v) ? v : dflt;
    }

    /**
     * Whether version a is newer than b, part by part ("1.10.0" beats "1.9"). Each part counts by
     * its leading digits, and a missing part counts as 0, so "1.2" equals "1.2.0". Null: false.
     */
    static boolean isNewer(String a, String b) {
        if (a == null || b == null) return false;
        // split drops trailing empty strings, so 1.2. has the same parts as 1.2.
        String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // A part past the end of either array is passed as an empty string, which counts the
            // same as zero. Example: 1.10.0 against 1.9 compares 1 with 1, then 10 with 9, and
            // stops there with true.
            int c = comparePart(i < pa.length ? pa[i] : "", i < pb.length ? pb[i] : "");
            if (c != 0) return c > 0;
        }
        return false;
    }

    /** Compares the leading digits of two parts as whole numbers, of any length. */
    private static int comparePart(String a, String b) {
        String x = digits(a), y = digits(b);
        // Without leading zeros the longer digit string is the bigger number.
        return x.length() != y.length() ? Integer.compare(x.length(), y.length()) : x.compareTo(y);
    }

    /** The leading digits without leading zeros; "" for none or zero. */
    private static String digits(String part) {
        int end = 0;
        while (end < part.length() && part.charAt(end) >= '0' && part.charAt(end) <= '9') end++;
        int start = 0;
        while (start < end && part.charAt(start) == '0') start++;
        return part.substring(start, end);
    }
}
