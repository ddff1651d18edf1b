/*
 * Runs the deal feed end to end. Frames from the test server pass through the socket, filters and
 * printing, and the tests read back the chat, hover, click, sound, title and status output, plus
 * the frames sent up. feed sends frames and collects output until a marker shows; settings and
 * last read server.received under its lock. Each test starts in free mode and puts back the config
 * it changed.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.ChatFormatting;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 3: the deal feed, from the flip server stand-in to what the game shows. */
class FeedTest extends TestGame {

    @BeforeAll
    static void hotkey() {
        g.input("/selbevo");
        g.tick();
        TestGame.click(g, "No deal hotkey");
        g.input("key escape");
    }

    static String status() {
        return SelbeVoScreen.statusLine().getString();
    }

    @BeforeEach
    void free() {
        // Waiting for free mode before each test lets a reconnect left by the previous test settle
        // first.
        TestGame.until(g, () -> status().startsWith("● Free mode · deals arrive 60s late"));
    }

    static String deal(String id, long price, long expected, long real, String more) {
        return "{\"auction_id\":\"" + id + "\",\"name\":\"Hyperion\",\"price\":" + price
                + ",\"target_sell_price\":560000000,\"expected_profit\":" + expected + ",\"real_profit\":" + real
                + ",\"bin\":true" + more + "}";
    }

    static String deal(String id) {
        // The default deal has a 500M price, 45M expected and 40M real profit, which chat shows as
        // +40M 8%.
        return deal(id, 500_000_000L, 45_000_000L, 40_000_000L, "");
    }

    static String feed(String until, String... frames) {
        for (String f : frames) server.send(f);
        StringBuilder out = new StringBuilder();
        TestGame.until(g, () -> {
            // take drains the output on each poll, so lines build up across ticks until the marker
            // arrives.
            TestGame.take(g).forEach(l -> out.append(l).append('\n'));
            return out.indexOf(until) >= 0;
        });
        return out.toString();
    }

    static int latency() {
        // split yields one more piece than there are matches, so only differences of this count
        // are compared.
        return SelbeVoLog.text().split("latency Hyperion: received->shown ").length;
    }

    static long settings() {
        synchronized (server.received) {
            return server.received.stream().filter(f -> f.startsWith("{\"type\":\"settings\"")).count();
        }
    }

    static String last() {
        synchronized (server.received) {
            return server.received.isEmpty() ? "" : server.received.get(server.received.size() - 1);
        }
    }

    /** Free feed: a passing deal prints styled with hover and click, a failing one only counts; latency and stats. */
    @Test
    void freeFeedPrintsTheDealsThatPass() {
        assertTrue(FlipsSocket.connectUrl().endsWith("/ws/v1/free"));
        int[] before = FlipChat.coverage(SelbeVoMod.CONFIG);
        int logged = latency();
        // low has 2M expected and 1M real profit, so it fails the filters: it is counted and
        // logged but never printed. a1 is the marker.
        String out = feed("view a1", deal("low", 500_000_000L, 2_000_000L, 1_000_000L, ",\"timing\":{\"sent_ms\":0}"), deal("a1"));
        assertTrue(out.contains("[chat] [SelbeVo] +40M 8% Hyperion 500M → 560M\n    hover: Hyperion | Buy: 500M (BIN)"
                + " | Sell target: 560M (recent sales) | Floor: no comparable BIN listed | Profit at target: +45M (9%)"
                + " | Profit at floor: +40M (8%)"), out);
        assertTrue(out.contains("click: run /selbevo view a1"), out);
        assertFalse(out.contains("view low"), out);
        int[] after = FlipChat.coverage(SelbeVoMod.CONFIG);
        // The first coverage figure grew by one and the second by two: one printed deal out of two
        // received.
        assertEquals(before[0] + 1, after[0]);
        assertEquals(before[1] + 2, after[1]);
        assertEquals(logged + 2, latency());
        assertTrue(SelbeVoStats.line().matches("\\d+ deals? in chat this session, last \\d+s ago"), SelbeVoStats.line());

        SelbeVoMod.CONFIG.clickAction = "copy";
        // With clickAction copy, the click copies the view command instead of running it; finally
        // sets open again.
        try {
            assertTrue(feed("view", deal("a2")).contains("click: copy /viewauction a2"));
        } finally {
            SelbeVoMod.CONFIG.clickAction = "open";
        }
    }

    /** A replay prints only with showReplay on, and then without sound or title. */
    @Test
    void replayPrintsOnlyWhenAskedAndStaysQuiet() throws Exception {
        SelbeVoConfig c = SelbeVoMod.CONFIG;
        c.screenAlert = true;
        try {
            // The pause lets a half-second sound window left by an earlier test run out.
            Thread.sleep(600);
            String replay = ",\"replay\":true";
            // r2 is a plain deal sent after the replayed r1, so once r2 prints, r1 has already
            // been passed over.
            assertFalse(feed("view r2", deal("r1", 500_000_000L, 45_000_000L, 40_000_000L, replay),
                    deal("r2", 20_000_000L, 3_000_000L, 2_000_000L, "")).contains("view r1"));
            c.showReplay = true;
            String out = feed("view r3", deal("r3", 500_000_000L, 45_000_000L, 40_000_000L, replay));
            // Two more ticks catch a sound or title that would come after the chat line.
            g.tick(2);
            out += TestGame.take(g);
            assertFalse(out.contains("[sound]") || out.contains("[title]"), out);
        } finally {
            c.screenAlert = false;
            c.showReplay = false;
        }
    }

    /** A pasted key dials the keyed feed; refused with 4401, the mod falls back to the free feed and says so. */
    @Test
    void refusedKeyFallsBackToTheFreeFeed() {
        g.input("/selbevo");
        g.tick();
        TestGame.click(g, "Settings...");
        // An inactive key frame comes first, so SelbeVoKey reports inactive before the key is
        // pasted.
        server.send("{\"type\":\"key\",\"active\":false,\"left_s\":172800}");
        TestGame.until(g, SelbeVoKey::isInactive);
        g.input("clipboard k-123");
        TestGame.click(g, "Paste key");
        try {
            // The server refuses the key with close code 4401, and the status says the mod went
            // back to free mode.
            TestGame.until(g, () -> status().startsWith("● Key not accepted · free mode, deals 60s late"));
            assertTrue(SelbeVoLog.text().contains("closed: 4401"));
            TestGame.click(g, "Back");
            TestGame.click(g, "Settings...");
            assertTrue(TestGame.screen(g).contains("'Key set (5 chars), not accepted'"), TestGame.screen(g));
        } finally {
            SelbeVoMod.CONFIG.apiKey = "";
            // Clearing the key and calling feedChanged(true) put the feed back on free mode for
            // the next test.
            SelbeVoMod.feedChanged(true);
            g.input("key escape");
        }
    }

    /** Deals off: no key stops the socket; a key holder stays on the free feed with deals=off and sees the key frames. */
    @Test
    void dealsOffStopsOrKeepsAKeyHolderOnTheFreeFeed() {
        g.input("/selbevo flip");
        g.tick();
        TestGame.click(g, "Deals:");
        SelbeVoConfig c = SelbeVoMod.CONFIG;
        try {
            assertEquals("● Off: deals in chat are switched off", status());
            assertFalse(SelbeVoMod.SOCKET.running());
            c.apiKey = "k-456";
            SelbeVoMod.feedChanged(true);
            // With a key but deals off, the URL is the free feed with deals=off.
            assertTrue(FlipsSocket.connectUrl().endsWith("/ws/v1/free?deals=off"), FlipsSocket.connectUrl());
            TestGame.until(g, () -> SelbeVoMod.SOCKET.isOpen() && last().contains("\"deals\":false"));
            server.send("{\"type\":\"key\",\"active\":true,\"left_s\":90000}");
            // left_s 90000 is just over a day, shown as 1d left in yellow.
            TestGame.until(g, () -> status().startsWith("● Connected · key 1d left · deals in chat off"));
            assertTrue(SelbeVoScreen.statusLine().getSiblings().stream().anyMatch(p ->
                    p.getString().equals("1d left") && p.getStyle().getColor() == ChatFormatting.YELLOW));
            server.send("{\"type\":\"key\",\"active\":false,\"left_s\":86400}");
            TestGame.until(g, () -> status().startsWith("● Key inactive · free mode, deals 60s late"));
            // A key frame with no fields clears both the inactive state and the time left.
            server.send("{\"type\":\"key\"}");
            TestGame.until(g, () -> !SelbeVoKey.isInactive() && SelbeVoKey.leftText() == null);
        } finally {
            c.apiKey = "";
            TestGame.click(g, "Deals:");
            g.input("key escape");
        }
    }

    /** The settings frame goes up on each connect and when a filter changes, never twice unchanged. */
    @Test
    void settingsFrameFollowsTheFilters() {
        g.input("/selbevo minprofit 3m");
        TestGame.until(g, () -> last().startsWith("{\"type\":\"settings\",\"v\":1,\"deals\":true,\"min_profit\":3000000,"));
        long n = settings();
        // Repeating 3m changes nothing and sends no frame; 1m sends exactly one more.
        g.input("/selbevo minprofit 3m");
        g.input("/selbevo minprofit 1m");
        TestGame.until(g, () -> last().contains("\"min_profit\":1000000"));
        assertEquals(n + 1, settings());
        // A reconnect sends the settings frame again, even with nothing changed.
        SelbeVoMod.feedChanged(true);
        TestGame.until(g, () -> settings() == n + 2);
    }

    /** A version frame makes Home offer the update. */
    @Test
    void versionFrameShowsTheUpdateRow() {
        TestGame.until(g, () -> {
            // The frame is sent again on every poll until latestVersion holds it.
            server.send("{\"type\":\"version\",\"latest\":\"9.0.0\"}");
            return "9.0.0".equals(SelbeVoMod.latestVersion);
        });
        g.input("/selbevo");
        g.tick();
        assertTrue(TestGame.screen(g).contains("Update v9.0.0 is out"), TestGame.screen(g));
        g.input("key escape");
    }

    /** The sound goes by the real profit, and two deals within 500 ms sound once. */
    @Test
    void soundFollowsTheRealProfitOncePerHalfSecond() throws Exception {
        // The pause clears the 500 ms window left by earlier deals.
        Thread.sleep(600);
        // s1 has 8M real profit and makes no sound; s2 and s3 have 40M each and arrive within 500
        // ms of each other.
        String out = feed("view s3", deal("s1", 100_000_000L, 12_000_000L, 8_000_000L, ""), deal("s2"), deal("s3"));
        String sound = "[sound] minecraft:block.note_block.pling";
        // Equal first and last index means at most one sound; the next line shows there is one and
        // that it came after s2 printed.
        assertEquals(out.indexOf(sound), out.lastIndexOf(sound), out);
        assertTrue(out.indexOf(sound) > out.indexOf("view s2"), out);
    }

    /** The screen alert: title, item and hotkey; a second deal within the alert time shares it as "+1 more". */
    @Test
    void screenAlertShowsTheBestDeal() {
        SelbeVoMod.CONFIG.screenAlert = true;
        try {
            assertTrue(feed("[subtitle]", deal("t1", 500_000_000L, 50_000_000L, 45_000_000L, ""))
                    .contains("[title] DEAL +45M\n[subtitle] Hyperion · B opens it\n"));
            // t2, with 20M real profit, arrives within the alert time, so the title keeps t1's
            // +45M and the subtitle adds +1 more.
            assertTrue(feed("[subtitle]", deal("t2", 100_000_000L, 25_000_000L, 20_000_000L, ""))
                    .contains("[title] DEAL +45M\n[subtitle] Hyperion +1 more · B opens it\n"));
        } finally {
            SelbeVoMod.CONFIG.screenAlert = false;
        }
    }
}
