/*
 * Holds the latest key status from the server as one immutable State, replaced whole on each
 * frame. update parses a frame and turns its seconds left into an end time on the local clock, and
 * forget goes back to the unknown state for a new key. isInactive, leftText and dueSoon all read
 * that one State. leftMs works out the time remaining afresh against the clock on every call.
 */
package net.selbevo.mod;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * What the server last said about the key ("key" frames, e.g.
 * {"type":"key","active":false,"left_s":1036800}): whether it is active and how long it runs.
 */
final class SelbeVoKey {

    /** Under this much time left the key counts as due for renewal. */
    private static final long DUE_SOON_MS = 3L * 86_400_000L;

    /**
     * One frame's reading. A single volatile reference, so a reader on another thread never sees
     * the active flag of one frame with the end time of another.
     */
    private record State(boolean inactive, long endsAt) {}

    /** Nothing known before the first frame: not inactive, no end time (-1). */
    private static volatile State state = new State(false, -1L);

    private SelbeVoKey() {}

    /**
     * Reads a "key" frame; each frame replaces the last. The time left is turned into an end time
     * on the local clock, so leftText counts down between frames. Malformed: logged, kept as is.
     */
    static void update(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            JsonElement active = o.get("active");
            JsonElement left = o.get("left_s");
            // Only an explicit active:false marks the key inactive.
            boolean inactive = active != null && active.isJsonPrimitive()
                    && active.getAsJsonPrimitive().isBoolean() && !active.getAsBoolean();
            // Example: left_s 1036800 gives an end 1,036,800,000 ms ahead, twelve days; a negative
            // value is clamped to 0 so the key reads as ending now, and a missing or non-numeric
            // one gives -1, unknown.
            long endsAt = left != null && left.isJsonPrimitive() && left.getAsJsonPrimitive().isNumber()
                    ? System.currentTimeMillis()
                            + Math.max(0, left.getAsLong()) * 1000L : -1L;
            // Both fields change in one write; a frame without left_s also drops any end time an
            // earlier frame gave.
            state = new State(inactive, endsAt);
        } catch (Exception e) {
            // Only the exception's class is logged, not the frame itself.
            SelbeVoLog.add("key message unreadable: " + e.getClass().getSimpleName());
        }
    }

    /** A new key: what the server said was about the old one, so nothing is known until its first frame. */
    static void forget() {
        state = new State(false, -1L);
    }

    /** True when the last frame said active:false; false before any frame. */
    static boolean isInactive() {
        return state.inactive();
    }

    /** The time left on the key, e.g. "12d", or null when no frame gave it. */
    static String leftText() {
        long ms = leftMs();
        // Whole seconds are passed on, and the part below a second is dropped.
        return ms < 0 ? null : FlipChat.duration(ms / 1000);
    }

    /** The time left is known and under three days. */
    static boolean dueSoon() {
        long ms = leftMs();
        // Three days is 259,200,000 ms; an end time already passed counts as 0 left and so is due.
        return ms >= 0 && ms < DUE_SOON_MS;
    }

    /** Milliseconds left, never below 0 once known; -1 when unknown. */
    private static long leftMs() {
        long endsAt = state.endsAt();
        // Clamped so that a passed end reads as 0, keeping -1 for unknown.
        return endsAt < 0 ? -1L : Math.max(0, endsAt - System.currentTimeMillis());
    }
}
