package net.selbevo.mod;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

/**
 * The purse as shown on the scoreboard sidebar. Readings are kept for a limited time and count as
 * unknown once they go stale.
 */
public final class SelbeVoPurse {
    private SelbeVoPurse() {}

    /** The label in front of the coin amount on the sidebar line. */
    private static final Pattern LABEL = Pattern.compile("(?:Purse|Piggy):");
    /**
     * Removes every character outside printable ASCII (space to tilde), so icons and decorations
     * around the label vanish before the label is matched.
     */
    private static final Pattern NOT_ASCII = Pattern.compile("[^\\x20-\\x7E]");
    /**
     * Keeps only digits and dots. Thousands separators drop out: "1,234,567.8" becomes
     * "1234567.8".
     */
    private static final Pattern NOT_NUMBER = Pattern.compile("[^0-9.]");

    /** Read once every 20 ticks, about once a second. */
    private static final int READ_EVERY_TICKS = 20;
    /** A reading older than this is dropped and {@link #get()} reports no purse. */
    private static final long STALE_MS = 30_000L;

    /**
     * -1 means no reading yet. Both fields are volatile, so a thread calling get() sees what
     * tick() last wrote.
     */
    private static volatile long purse = -1L;
    /**
     * Starting at 0 makes get() report -1 until the first successful read, because the elapsed
     * time is far past STALE_MS.
     */
    private static volatile long readAt = 0L;
    private static int ticks = 0;

    private static String lastLine = null; // the raw line it read, for one log line when we first see it
    private static boolean lineLogged = false;

    public static void tick(Minecraft mc) {
        // The first read happens on the 20th call, not the first.
        if (++ticks % READ_EVERY_TICKS != 0) return;
        try {
            long v = read(mc);
            // A failed or missing read keeps the previous value. That value then simply goes stale
            // after STALE_MS.
            if (v >= 0) {
                purse = v;
                readAt = System.currentTimeMillis();
                if (!lineLogged) {
                    lineLogged = true;
                    SelbeVoLog.add("purse line: '" + escaped(lastLine) + "' -> " + FlipChat.fmt(v));
                }
            }
        } catch (Exception ignored) {
            // The reading is optional: a failure here must not take the mod down.
        }
    }

    /** The held purse in coins, or -1 when there is no fresh reading. */
    public static long get() {
        // A reading exactly STALE_MS old already counts as stale.
        return System.currentTimeMillis() - readAt < STALE_MS ? purse : -1L;
    }

    /** Read the purse off the sidebar, from the first line labelled "Purse:" or "Piggy:". */
    private static long read(Minecraft mc) {
        if (mc == null || mc.level == null) return -1L;

        Scoreboard sb = mc.level.getScoreboard();
        Objective obj = sb.getDisplayObjective(DisplaySlot.SIDEBAR);
        if (obj == null) return -1L;

        for (PlayerScoreEntry e : sb.listPlayerScores(obj)) {
            if (e.isHidden()) continue;
            PlayerTeam team = sb.getPlayersTeam(e.owner());
            // A sidebar line is its team's prefix, its entry and its suffix.
            String line = PlayerTeam.formatNameForTeam(team, e.ownerName()).getString();
            long v = parse(line);
            if (v >= 0) {
                lastLine = line;
                return v;
            }
        }
        return -1L;
    }

    /** Pick the coin amount out of a sidebar line, or -1 when this is not the purse line. */
    static long parse(String line) {
        if (line == null) return -1L;
        String clean = ChatFormatting.stripFormatting(line);
        // Cut the line back to plain printable ASCII before the number is read out of it.
        clean = NOT_ASCII.matcher(clean == null ? line : clean).replaceAll("");

        Matcher m = LABEL.matcher(clean);
        if (!m.find()) return -1L;
        String rest = clean.substring(m.end());

        // Drop anything in parentheses tagged on after the amount.
        int paren = rest.indexOf('(');
        // For example, "Purse: 1,234,567 (+50)" leaves " 1,234,567 " before the parenthesis, which
        // becomes "1234567".
        String number = NOT_NUMBER.matcher(paren >= 0 ? rest.substring(0, paren) : rest).replaceAll("");
        if (number.isEmpty()) return -1L;
        try {
            // Fractions are cut toward zero, so "12.9" gives 12. A lone "." or "1.2.3" fails to
            // parse and gives -1.
            return (long) Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    static String escaped(String line) {
        if (line == null) return "";
        StringBuilder out = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c >= 0x20 && c <= 0x7E) out.append(c);
            else out.append(String.format("\\u%04x", (int) c));
        }
        return out.toString();
    }
}
