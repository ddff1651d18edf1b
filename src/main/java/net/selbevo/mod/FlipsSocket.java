package net.selbevo.mod;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Owns at most one live websocket to the flip server. Every new connection or stop bumps the
 * generation counter. Callbacks and threads from older clients compare their captured generation
 * and return, so a replaced socket can never deliver flips, change state or schedule reconnects.
 */
public class FlipsSocket {

    private volatile WebSocketClient client;
    private volatile boolean stopped = true;
    private final AtomicLong generation = new AtomicLong();
    /**
     * Reconnects since the last reset; it drives the backoff exponent. It is reset by restart(),
     * switchFeed() and by any session that stayed open over 30s.
     */
    private int attempts;

    /** when the last connection opened, so long sessions reset the backoff */
    private volatile long openedAt = 0;
    /** the most recent websocket close code (so the menu can say why) */
    public volatile int lastCloseCode = 0;
    public volatile String lastCloseReason = "";

    /** 4401/4402 when a keyed connection was refused: stay on the free feed until it is cleared */
    public volatile int keyedRefused = 0;

    /** close code the server sends once the key is active again */
    static final int KEY_ACTIVE_CODE = 4410;

    /** whether the current connection dialed the keyed feed */
    private volatile boolean keyed = false;

    /**
     * Reads the code once so every comparison sees the same value. The label starts with a space
     * so callers can append it to a status line. It is empty before any close.
     */
    public String lastCloseLabel() {
        int code = lastCloseCode;
        if (code == 0) return "";
        if (code == 4401) return " (auth failed, check key)";
        if (code == 4402) return " (key inactive - activate on modsite.example/api)";
        if (code == 4409) return " (key in use by another client)";
        if (code == 1013) return " (server full)";
        if (code == FreeMode.CLOSED_CODE) return " (free mode closed, get a key on modsite.example/api)";
        return " (closed " + code + ")";
    }

    public synchronized void start() {
        stopped = false;
        connect();
    }

    /**
     * The order matters: stopped is set and the generation bumped before the client is closed.
     * That way the old client's onClose sees a stale generation and does not schedule a reconnect.
     */
    public synchronized void stop() {
        stopped = true;
        generation.incrementAndGet(); // invalidate any callbacks/threads from the old client
        SelbeVoBazaarRecorder.stopped();
        SelbeVoListings.ended("connection stopped");
        FreeMode.reset();
        WebSocketClient c = client;
        client = null;
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Clearing keyedRefused lets the keyed feed be tried again instead of staying on the free
     * feed.
     */
    public synchronized void restart() {
        stop();
        attempts = 0;
        keyedRefused = 0;
        start();
    }

    /* The "Deals" toggle changed: reconnect right away on the feed that matches the new settings. */
    public synchronized void switchFeed() {
        keyedRefused = 0; // deliberate opt-in
        attempts = 0; // a deliberate action: connect now, not after a backoff
        if (stopped) { start(); return; } // start() builds the matching URL itself
        SelbeVoBazaarRecorder.disconnected();
        SelbeVoListings.ended("feed switch");
        FreeMode.reset();
        connect(); // builds the new URL and closes the old socket
    }

    public boolean running() { return !stopped; }

    public boolean isOpen() {
        WebSocketClient c = client;
        return c != null && c.isOpen();
    }

    /* The URL the socket will dial for the current settings. */
    static String connectUrl() {
        // With no socket instance the key counts as not refused.
        FlipsSocket s = SelbeVoMod.SOCKET;
        return feedUrl(s != null && s.keyedRefused != 0);
    }

    /* URL for the chosen feed: the keyed feed for people with a key and the Deals toggle on
       whose key was not refused; everyone else gets the free feed. */
    private static String feedUrl(boolean refused) {
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        return FreeMode.feedUrl(cfg.effectiveUrl(), FreeMode.keyedFeed(cfg.hasKey(), cfg.enabled, refused),
                !cfg.enabled);
    }

    /* Control-frame dispatch: the "type" tag of a frame, or null when there is none (flips carry
       no type) or the JSON is malformed. */
    static String frameType(String json) {
        if (json == null || !json.contains("\"type\"")) return null; // fast path: a flip has no type
        try {
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return null;
            JsonElement t = root.getAsJsonObject().get("type");
            return t != null && t.isJsonPrimitive() ? t.getAsString() : null;
        } catch (Exception notControl) {
            return null; // malformed JSON: let the flip parser handle it
        }
    }

    /**
     * These frame types are dropped without being handed to the flip parser.
     */
    static boolean ignored(String type) {
        return "bz_coach".equals(type) || "dbg_on".equals(type);
    }

    /** Send a control frame up the socket; false when it is not open or the send fails. */
    public boolean send(String json) {
        WebSocketClient c = client;
        if (c == null || !c.isOpen()) return false;
        try {
            c.send(json);
            return true;
        } // open/closing race: best-effort either way
        catch (Exception ignored) {
            return false;
        }
    }

    private void connect() {
        // The generation is bumped before the previous client closes, so its onClose returns early
        // and does not queue a second reconnect.
        long gen = generation.incrementAndGet();
        // closing the replaced client avoids a temporary second connection from the same mod
        WebSocketClient previous = client;
        if (previous != null) {
            try {
                previous.close();
            } catch (Exception ignored) {
            }
        }
        String url;
        try {
            SelbeVoConfig cfg = SelbeVoMod.CONFIG;
            // Remembered per connection, so onClose judges 4401/4402 against the feed this socket
            // actually dialed, even if settings change meanwhile.
            keyed = FreeMode.keyedFeed(cfg.hasKey(), cfg.enabled, keyedRefused != 0);
            url = feedUrl(keyedRefused != 0);

            // The API key rides as an Authorization header, not in the URL; the log shows the url only,
            // never the key.
            String key = cfg.apiKey == null ? "" : cfg.apiKey.trim();
            if (!key.isEmpty()) SelbeVoLog.add("using key (" + key.length() + " chars)");
            URI uri = URI.create(url);
            // Masks a key carried in the query string for logging, e.g. "...?key=abc&x=1" becomes
            // "...?key=***&x=1".
            final String shown = url.replaceAll("key=[^&]+", "key=***");
            Map<String, String> headers = new HashMap<>();
            if (!key.isEmpty()) headers.put("Authorization", "Bearer " + key);
            WebSocketClient c = new WebSocketClient(uri, headers) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    if (gen != generation.get()) { // a stale client that reconnected out from under us
                        try {
                            close();
                        } catch (Exception ignored) {
                        }
                        return;
                    }
                    // onClose uses this to tell a long session (over 30s) from a quick failure.
                    openedAt = System.currentTimeMillis();
                    FreeMode.reset(); // the delay only ever applies to the feed that announced it
                    SelbeVoListings.ended("new connection");
                    SelbeVoLog.add("connected [gen24]: " + shown);
                    SelbeVoBazaarRecorder.connected();
                    SelbeVoMod.sendSettings(true);
                    startPinger(gen, this);
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    super.onWebsocketPong(conn, f);
                    // Clearing pingSentAt means only the first pong after a ping is measured; a
                    // duplicate or unsolicited pong is ignored.
                    long sent = pingSentAt;
                    if (sent > 0) {
                        pingSentAt = 0;
                        long rtt = System.currentTimeMillis() - sent;
                        // light EWMA so a single blip doesn't swing the number
                        long prev = rttMs;
                        // Example: previous 100ms and a new 200ms sample give (300 + 200) / 4 =
                        // 125ms. The first pong sets the value directly.
                        rttMs = prev < 0 ? rtt : (prev * 3 + rtt) / 4;
                    }
                }

                @Override
                public void onMessage(String message) {
                    if (gen != generation.get()) return; // don't deliver flips from an old connection
                    // control frames first; flips stay the default path
                    String type = frameType(message);
                    if ("key".equals(type)) {
                        SelbeVoKey.update(message);
                        return;
                    }
                    if ("version".equals(type)) {
                        SelbeVoMod.versionMessage(message);
                        return;
                    }
                    if ("bz_on".equals(type)) {
                        SelbeVoBazaarRecorder.serverOn();
                        return;
                    }
                    if ("free".equals(type)) { // free-mode hello: the delay is known now, before any flip
                        FreeMode.hello(message);
                        return;
                    }
                    if ("ah_on".equals(type)) {
                        SelbeVoListings.serverOn();
                        return;
                    }
                    if (ignored(type)) return;
                    // Stamped on the socket thread before the render hop, so latency logging
                    // excludes time spent waiting for the game thread.
                    long receivedAt = System.currentTimeMillis();
                    lastMessageAt = receivedAt;
                    Flip flip = Flip.parse(message);
                    if (flip == null) return;
                    flip.receivedAt = receivedAt; // before the render hop
                    // replay is nullable; null counts as a live flip.
                    boolean replayFrame = flip.replay != null && flip.replay;
                    Minecraft mc = Minecraft.getInstance();
                    if (mc == null) return;
                    mc.execute(() -> {
                        // fed even when the flip overlay/chat is off
                        FlipChat.received(flip);
                        // Deals off or a hidden replay stops here, after FlipChat.received has
                        // already seen the flip.
                        if (!SelbeVoMod.CONFIG.enabled || (replayFrame && !SelbeVoMod.CONFIG.showReplay)) return;
                        FlipChat.show(flip);
                        if (!replayFrame) SelbeVoLatency.log(flip, receivedAt,
                                System.currentTimeMillis(), rttMs);
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    if (gen != generation.get()) return; // a stale client closing after we moved on
                    lastCloseCode = code;
                    lastCloseReason = reason == null ? "" : reason;
                    SelbeVoBazaarRecorder.disconnected();
                    SelbeVoListings.ended("disconnected");
                    FreeMode.reset();
                    // The open lasted: a long, healthy session resets the backoff.
                    if (openedAt > 0 && System.currentTimeMillis() - openedAt > 30_000) attempts = 0;
                    openedAt = 0;
                    SelbeVoLog.add("closed: " + code + (reason != null && !reason.isBlank() ? " " + reason : ""));
                    // A refused keyed connection falls back to the free feed
                    // instead of looping on the refused key.
                    boolean fast = false;
                    // A refusal only switches to the free feed when this socket dialed the keyed
                    // feed. The same codes on the free feed leave keyedRefused alone.
                    if (keyed && (code == 4401 || code == 4402)) {
                        keyedRefused = code;
                        fast = true;
                        SelbeVoLog.add(code == 4402
                                ? "key inactive: free feed until it is activated"
                                : "key not accepted: free feed");
                    } else if (code == KEY_ACTIVE_CODE) {
                        keyedRefused = 0; // the key is active now: retry live deals
                        fast = true;
                        SelbeVoLog.add("key active: back to live deals");
                    }
                    if (code == 4401) {
                        SelbeVoLog.add("auth failed: check your API key in /selbevo menu");
                    } else if (code == 4409) {
                        SelbeVoLog.add("key in use: closing stale sockets should free it");
                    } else if (code == FreeMode.CLOSED_CODE) {
                        SelbeVoLog.add("free mode closed on the server: a key on modsite.example/api gives live deals");
                    }
                    // stop() normally makes this callback stale first; this check covers a close
                    // that races the stopped flag.
                    if (!stopped) scheduleReconnect(gen, fast);
                }

                @Override
                public void onError(Exception ex) {
                    if (gen != generation.get()) return;
                    SelbeVoLog.add("error: " + ex.getClass().getSimpleName()
                            + (ex.getMessage() == null ? "" : " " + ex.getMessage()));
                }
            };
            // Java-WebSocket's lost-connection check, in seconds; a dead peer is detected and
            // closed through onClose.
            c.setConnectionLostTimeout(60);
            // Published before connect() so send(), isOpen() and stop() see the new client even
            // before it opens.
            client = c;
            c.connect(); // async; callbacks land on the WebSocket thread
        } catch (Exception e) {
            SelbeVoLog.add("connect failed: " + e.getMessage());
            scheduleReconnect(gen, false);
        }
    }

    /* A WebSocket ping every ~20s keeps the connection non-idle and measures the round-trip via
       the pong. One ping thread per generation; it exits as soon as the generation is stale,
       the socket closes or the socket is stopped. */
    private volatile long pingSentAt = 0;
    /** smoothed ping round-trip in ms, read by the menu; -1 until the first pong */
    public volatile long rttMs = -1;
    /**
     * Captures the generation and client, so a pinger outlives its connection by at most one 20s
     * sleep.
     */
    private void startPinger(long gen, WebSocketClient c) {
        Thread t = new Thread(() -> {
            while (!stopped && gen == generation.get() && c.isOpen()) {
                try {
                    // Set before sending so a fast pong cannot arrive before the timestamp exists.
                    pingSentAt = System.currentTimeMillis();
                    c.sendPing();
                } catch (Exception ignored) {
                } // open/close race: the loop re-checks and exits cleanly
                try {
                    Thread.sleep(20_000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "selbevo-ping");
        t.setDaemon(true);
        t.start();
    }

    /* When the last message arrived (0 = none yet). */
    public volatile long lastMessageAt = 0;

    /* Backoff that respects why we closed: fast retries after a feed switch forced by the server,
       a flat 15s when the key is in use elsewhere, a slow ramp up to 5 minutes while free mode is
       closed, up to 60s/30s for a refused/inactive key, and 1/2/4/8/16/30s for everything else. */
    private void scheduleReconnect(long gen, boolean fast) {
        if (stopped) return;
        int delaySec;
        // fast gives 1s for the first four attempts only, then falls through to the close-code
        // backoff so a flapping server is not hammered.
        if (fast && attempts < 4) {
            delaySec = 1; // instant retry at first
        } else if (lastCloseCode == 4409) {
            delaySec = 15;
        } else if (lastCloseCode == FreeMode.CLOSED_CODE) {
            // Example by attempts: 0→30s, 1→60s, 2→120s, 3→240s, 4 and up→480 capped to 300s.
            delaySec = Math.min(300, 30 << Math.min(attempts, 4));
        } else if (lastCloseCode == 4401 || lastCloseCode == 4402) {
            // 4401 runs 5, 10, 20, 40, then 60s; 4402 runs 5, 10, 20, then 30s.
            delaySec = Math.min(lastCloseCode == 4401 ? 60 : 30, 5 << Math.min(attempts, 4));
        } else {
            // 1, 2, 4, 8, 16, then 30s for attempts 0 through 5 and beyond.
            delaySec = Math.min(30, 1 << Math.min(attempts, 5));
        }
        // Incremented after the delay is picked, so the first retry uses attempts 0.
        attempts++;
        SelbeVoLog.add("reconnecting in " + delaySec + "s (attempt " + attempts + ")");
        Thread t = new Thread(() -> {
            try {
                // Up to 1s of random jitter keeps many clients from reconnecting in lockstep.
                Thread.sleep(delaySec * 1000L + ThreadLocalRandom.current().nextInt(1000));
            } catch (InterruptedException e) {
                return;
            }
            // Re-checked after the sleep, since a stop or a newer connect may have happened
            // meanwhile; under the lock, so a stop cannot land between the check and connect.
            synchronized (this) {
                if (!stopped && gen == generation.get()) connect();
            }
        }, "selbevo-reconnect");
        t.setDaemon(true);
        t.start();
    }
}
