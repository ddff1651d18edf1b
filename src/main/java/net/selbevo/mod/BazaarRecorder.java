/*
 * Captures "[Bazaar] " chat lines, "Profile ID:" lines and menu snapshots as numbered json events
 * and queues them for sending in "bz" frames. serverOn() sets ON; disconnected() turns ON into
 * HOLD, which keeps queueing events while flush() sends nothing. timers() turns HOLD into OFF when
 * a reconnect is not followed by serverOn() within ON_WAIT_MS, or when the hold reaches HOLD_MS.
 * off() empties the queue and forgets the profile. The caller supplies the times and a send
 * predicate; events leave the queue only when send returns true.
 */
package net.selbevo.mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * bazaar recorder. pure logic
 * keeps "[Bazaar] " and "Profile ID:" chat lines and menus as numbered events,
 * queued and sent in batches
 */
final class BazaarRecorder {
    /**
     * QUEUE_CAP caps the queue, oldest dropped first; BATCH_EVENTS and BATCH_CHARS limit one
     * frame; EVENT_CHARS limits one menu event.
     */
    static final int QUEUE_CAP = 500, BATCH_EVENTS = 50, BATCH_CHARS = 30_000, EVENT_CHARS = 28_000;
    /**
     * FLUSH_MS is the least gap between frames, ON_WAIT_MS the wait for serverOn() after a
     * reconnect, and HOLD_MS the longest hold while offline.
     */
    static final long FLUSH_MS = 3_000, ON_WAIT_MS = 20_000, HOLD_MS = 3_600_000;
    /**
     * LINE_MAX cuts chat lines; CUT_LORE_LINES is the lore kept per slot when a menu event is too
     * big.
     */
    static final int LINE_MAX = 500, NAME_MAX = 120, LORE_LINES = 40, LORE_LINE_MAX = 200, CUT_LORE_LINES = 12;

    /**
     * HOLD records and queues but does not flush.
     */
    enum State { OFF, ON, HOLD }

    private static final Pattern FORMAT = Pattern.compile("§.?");
    private static final Pattern LINES = Pattern.compile("\\R");
    /**
     * the whole line must match, with a 32-36 char hex-and-dash id.
     */
    private static final Pattern PROFILE = Pattern.compile("^Profile ID: ([0-9a-fA-F-]{32,36})$");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String session;
    private final Consumer<String> log;
    private final Deque<String> queue = new ArrayDeque<>();
    private State state = State.OFF;
    private long holdSince, waitUntil, lastFlush;
    /**
     * seq numbers every event and off() does not reset it; dropped counts queue overflow drops.
     */
    private int seq, dropped;
    private long sentTotal;
    /**
     * last profile id seen in chat, added to later events until off().
     */
    private String profile;

    BazaarRecorder(String session, Consumer<String> log) {
        this.session = session;
        this.log = log;
    }

    /** strip formatting codes (a lone trailing section sign too) */
    static String plain(String s) { return s == null ? "" : FORMAT.matcher(s).replaceAll(""); }

    /**
     * cut by UTF-16 chars.
     */
    static String cut(String s, int max) { return s.length() <= max ? s : s.substring(0, max); }

    /** keep the "[Bazaar] " lines and "Profile ID:" lines, drop all other chatter */
    static List<String> chatLines(String text) {
        List<String> out = new ArrayList<>();
        for (String ln : LINES.split(plain(text))) {
            // only trailing space is stripped, so "[Bazaar] " must start the line.
            ln = ln.stripTrailing();
            if (ln.startsWith("[Bazaar] ") || PROFILE.matcher(ln).matches()) out.add(cut(ln, LINE_MAX));
        }
        return out;
    }

    // ───────────────────────── state ─────────────────────────

    synchronized State state() { return state; }

    synchronized boolean recording() { return state != State.OFF; }

    synchronized int queued() { return queue.size(); }

    synchronized void serverOn() {
        State was = state;
        state = State.ON;
        // clearing waitUntil cancels a pending reconnect deadline.
        waitUntil = 0;
        if (was != State.ON) {
            log.accept("bazaar tracking on" + (queue.isEmpty() ? "" : " (" + queue.size() + " queued)"));
        }
    }

    synchronized void connected(long now) {
        // only in HOLD: a reconnect at 100000 arms off() for 120000 unless serverOn() comes first.
        if (state == State.HOLD) waitUntil = now + ON_WAIT_MS;
    }

    synchronized void disconnected(long now) {
        if (state == State.ON) {
            state = State.HOLD;
            holdSince = now;
        }
        // cleared so a reconnect deadline cannot fire while offline.
        waitUntil = 0;
    }

    synchronized void off(String why) {
        // logs if it was recording or still had queued events.
        if (state != State.OFF || !queue.isEmpty()) {
            log.accept("bazaar tracking off (" + why + ")"
                    + (queue.isEmpty() ? "" : ", " + queue.size() + " unsent events dropped"));
        }
        state = State.OFF;
        queue.clear();
        profile = null;
        waitUntil = 0;
    }

    /** held buffer timers: dropped if not switched on within 20 s of reconnecting, or after an hour offline */
    synchronized void timers(long now) {
        if (state != State.HOLD) return;
        // the reconnect deadline is checked before the hour-long hold limit.
        if (waitUntil > 0 && now >= waitUntil) off("not switched on for this connection");
        else if (now - holdSince >= HOLD_MS) off("offline too long");
    }

    // ───────────────────────── capture ─────────────────────────

    private Map<String, Object> event(String kind, long t, long purse) {
        Map<String, Object> ev = new LinkedHashMap<>();
        // pre-increment, so the first event is 1.
        ev.put("seq", ++seq);
        ev.put("t", t);
        ev.put("k", kind);
        // any negative purse is sent as -1.
        ev.put("purse", purse >= 0 ? purse : -1L);
        if (profile != null) ev.put("profile", profile);
        return ev;
    }

    /** returns the captured lines of this message */
    synchronized List<String> chat(String text, long now, long purse) {
        // captures in ON and HOLD alike and returns the kept lines.
        if (state == State.OFF || text == null) return List.of();
        List<String> lines = chatLines(text);
        for (String ln : lines) {
            Matcher m = PROFILE.matcher(ln);
            // profile is set before the event is built, so the Profile ID line carries the new id.
            if (m.matches()) profile = m.group(1);
            Map<String, Object> ev = event("chat", now, purse);
            ev.put("line", ln);
            push(gson.toJson(ev));
        }
        return lines;
    }

    /** false if off, or if the menu is over the event size cap even with the lore cut */
    synchronized boolean menu(String title, List<Map<String, Object>> slots, long t, long purse) {
        if (state == State.OFF) return false;
        Map<String, Object> ev = event("menu", t, purse);
        ev.put("title", title);
        ev.put("slots", slots);
        String json = gson.toJson(ev);
        // measured in chars, not bytes.
        if (json.length() <= EVENT_CHARS) {
            push(json);
            return true;
        }
        // too big: trim the lore of each slot
        List<Map<String, Object>> shorter = new ArrayList<>();
        for (Map<String, Object> slot : slots) {
            // shallow copy, so the caller's slot maps are not changed.
            Map<String, Object> copy = new LinkedHashMap<>(slot);
            if (copy.get("lore") instanceof List<?> l && l.size() > CUT_LORE_LINES) {
                copy.put("lore", new ArrayList<>(l.subList(0, CUT_LORE_LINES)));
            }
            shorter.add(copy);
        }
        ev.put("slots", shorter);
        // marks an event whose lore was trimmed.
        ev.put("cut", true);
        json = gson.toJson(ev);
        if (json.length() > EVENT_CHARS) {
            log.accept("bazaar menu too large, skipped: " + title);
            // its seq number is used up, so the sequence has a gap.
            return false;
        }
        push(json);
        return true;
    }

    private void push(String json) {
        queue.addLast(json);
        while (queue.size() > QUEUE_CAP) {
            queue.removeFirst();
            // logs on the first drop and then every 50th: dropped 0 logs "1", 50 logs "51".
            if (dropped++ % 50 == 0) {
                log.accept("bazaar queue full, oldest events dropped (" + dropped + " so far)");
            }
        }
    }

    /** builds at most one bz frame and hands it to send(); returns the number of events sent and removed */
    synchronized int flush(long now, Predicate<String> send) {
        // only in ON, and at most one frame per FLUSH_MS.
        if (state != State.ON || queue.isEmpty() || now - lastFlush < FLUSH_MS) return 0;
        // set before send, so a failed send also waits FLUSH_MS before a retry.
        lastFlush = now;
        StringBuilder sb = new StringBuilder(256).append("{\"type\":\"bz\",\"v\":1,\"session\":\"")
                .append(session).append("\",\"events\":[");
        int n = 0;
        for (String ev : queue) {
            // the first event is always taken; the +3 covers the comma and the closing "]}".
            if (n > 0 && (n >= BATCH_EVENTS || sb.length() + ev.length() + 3 > BATCH_CHARS)) break;
            if (n > 0) sb.append(',');
            sb.append(ev);
            n++;
        }
        sb.append("]}");
        // on failure the queue is left as it was.
        if (!send.test(sb.toString())) return 0;
        // synchronized, so the first n queued are still the ones in the frame.
        for (int i = 0; i < n; i++) queue.removeFirst();
        sentTotal += n;
        return n;
    }

    synchronized long sentTotal() { return sentTotal; }
}
