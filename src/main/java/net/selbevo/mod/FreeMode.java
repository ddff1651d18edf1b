package net.selbevo.mod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Plumbing for the server's free-flip mode: keyless sessions get deals a fixed delay late.
 * Two pieces: which feed to dial, and the banner bookkeeping (delay from the free message).
 */
final class FreeMode {

    static final String KEYED_PATH = "/ws/v1/flips";

    static final String FREE_PATH = "/ws/v1/free";

    static final int DEFAULT_DELAY_S = 60;

    /** close code the server sends when free mode is closed */
    static final int CLOSED_CODE = 4404;

    // Only ever true after a "free" frame on the current connection; reset on reconnect so a
    // keyed session can never briefly show stale delay text.
    private static volatile boolean active = false;
    private static volatile int delayS = DEFAULT_DELAY_S;

    private FreeMode() {}

    /**
     * Pick the feed for this session: the keyed URL is kept as is; otherwise a URL ending in the
     * keyed path is rewritten to the free path, with ?deals=off when the Deals toggle is off.
     */
    static String feedUrl(String url, boolean keyed, boolean dealsOff) {
        // Keyed URLs and null come back unchanged, untrimmed.
        if (keyed || url == null) return url;
        String u = url.trim();
        int q = u.indexOf('?');
        String path = q >= 0 ? u.substring(0, q) : u;
        String query = q >= 0 ? u.substring(q) : "";
        if (!path.endsWith(KEYED_PATH)) return u; // a custom URL is left alone
        if (dealsOff) query = query.isEmpty() ? "?deals=off" : query + "&deals=off";
        return path.substring(0, path.length() - KEYED_PATH.length()) + FREE_PATH + query;
    }

    /** dial the keyed feed only for a key holder with Deals on and no refused handshake */
    static boolean keyedFeed(boolean hasKey, boolean dealsOn, boolean refused) {
        return hasKey && dealsOn && !refused;
    }

    /**
     * A missing or non-numeric delay_s keeps 60s, and numbers are clamped to 0..3600. Unreadable
     * JSON is logged and also falls back to 60s. The frame always marks free mode active.
     */
    static void hello(String json) {
        int d = DEFAULT_DELAY_S;
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            JsonElement v = o.get("delay_s");
            if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber())
                d = (int) Math.max(0, Math.min(3600, v.getAsLong()));
        } catch (Exception ignored) {
            SelbeVoLog.add("free message: delay unreadable, using " + DEFAULT_DELAY_S + "s");
        }
        // The delay updates on every free frame, even when the log line is skipped.
        delayS = d;
        if (!active) SelbeVoLog.add("free mode: deals arrive " + d + "s late"); // once per connection
        active = true;
    }

    static void reset() {
        active = false;
    }

    static boolean active() {
        return active;
    }

    static int delayS() {
        return delayS;
    }

    /** "60s" below two minutes, otherwise "2m" / "2m 15s" */
    static String delayText(int seconds) {
        // Examples: 90 → "90s", 120 → "2m", 135 → "2m 15s".
        if (seconds < 120) return seconds + "s";
        int m = seconds / 60;
        int s = seconds % 60;
        return s == 0 ? m + "m" : m + "m " + s + "s";
    }
}
