/*
 * Collects log lines from any thread: add prints each line to standard output and appends a
 * time-stamped copy to a bounded in-memory queue, and text joins what the queue holds for copying.
 */
package net.selbevo.mod;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;

/**
 * The mod's own log: every line goes to the game log, and the last few stay in memory for the
 * Settings page's "Copy log" button, so a player can paste them without digging for files.
 */
final class SelbeVoLog {

    /** Lines kept in memory; older ones drop off the front. */
    private static final int MAX = 200;

    /** Wall-clock time, to line up with the game log and the player's report. */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** Guarded by itself: socket threads and the game thread both add. */
    private static final ArrayDeque<String> LINES = new ArrayDeque<>();

    private SelbeVoLog() {}

    /** Prints "[SelbeVo] line" to the game log and keeps it with an HH:mm:ss stamp. */
    static void add(String line) {
        // The console copy is printed outside the lock and carries no local time stamp.
        System.out.println("[SelbeVo] " + line);
        String stamped = LocalTime.now().format(STAMP) + " " + line;
        synchronized (LINES) {
            LINES.addLast(stamped);
            while (LINES.size() > MAX) LINES.removeFirst();
        }
    }

    /** The kept lines, oldest first, one per line. */
    static String text() {
        synchronized (LINES) {
            // Joined under the lock, so an add from another thread cannot change the queue during
            // the join.
            return String.join("\n", LINES);
        }
    }
}
