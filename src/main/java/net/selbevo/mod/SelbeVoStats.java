/*
 * Counts the deals put in chat this session and renders a line about them. Both methods lock the
 * class, so the count and its time stay paired.
 */
package net.selbevo.mod;

/** This session's deal count for Home, so a quiet chat reads as quiet rather than broken. */
final class SelbeVoStats {

    /** Deals put in chat since the game started. */
    private static int shown = 0;
    /** When the last deal was shown; only read once shown is above 0. */
    private static long lastAt = 0L;

    private SelbeVoStats() {}

    /** Counts one deal put in chat and stamps the time. */
    static synchronized void shown() {
        shown++;
        lastAt = System.currentTimeMillis();
    }

    /** "No deals in chat yet this session", or "12 deals in chat this session, last 2m ago". */
    static synchronized String line() {
        if (shown == 0) return "No deals in chat yet this session";
        // Math.max holds the age at zero if the clock has stepped back since lastAt.
        long agoS = Math.max(0, System.currentTimeMillis() - lastAt) / 1000;
        return shown + (shown == 1 ? " deal" : " deals") + " in chat this session, last "
                + FlipChat.duration(agoS) + " ago";
    }
}
