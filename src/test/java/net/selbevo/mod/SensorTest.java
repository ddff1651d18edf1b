/*
 * Runs the auction sensor, the bazaar recorder and the purse reading through the shared TestGame
 * and FlipServer. on sends a switch-on frame and waits for its log line, auctions fills an
 * Auctions Browser chest with one BIN listing per seller, up filters the frames the server
 * received, and drop closes every server connection and waits until the mod notices. Each test
 * first waits for the socket to be open, since the test before may have dropped it.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.java_websocket.WebSocket;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 8: the auction sensor, the bazaar recorder and the purse, through the game. */
class SensorTest extends TestGame {

    @BeforeEach
    void open() {
        TestGame.until(g, () -> SelbeVoMod.SOCKET.isOpen());
    }

    static List<String> up(String part) {
        // Locks the list so the copy does not run while frames are still being added to it.
        synchronized (server.received) {
            return server.received.stream().filter(f -> f.contains(part)).toList();
        }
    }

    static void pause(long ms) {
        // Waits by ticking the game until the wall clock passes the end time, so game timers keep
        // running during the pause.
        long end = System.currentTimeMillis() + ms;
        TestGame.until(g, () -> System.currentTimeMillis() >= end);
    }

    static void on(String type, String log) {
        server.send("{\"type\":\"" + type + "\"}");
        TestGame.until(g, () -> SelbeVoLog.text().contains(log));
    }

    static void drop() {
        server.getConnections().forEach(WebSocket::close);
        TestGame.until(g, () -> !SelbeVoMod.SOCKET.isOpen());
    }

    static void auctions(String... sellers) {
        g.input("menu 6 Auctions Browser");
        for (int i = 0; i < sellers.length; i++) {
            g.input("item " + (10 + i) + " 1 HYPERION - Hyperion | Seller: [MVP+] " + sellers[i]
                    + " | Buy it now: 2,500,000 coins");
        }
    }

    /** After ah_on, auction menus on the main server go up once settled, each listing once; own listings as ah_self. */
    @Test
    void auctionMenusGoUpFromTheMainServerOnly() {
        on("ah_on", "auction sensor on");
        // Nothing goes up from another server within 500 ms; after joining the main server, the
        // menu that is still open goes up once it has settled.
        g.input("join alpha.hypixel.net");
        auctions("Bob");
        pause(500);
        assertEquals(0, up("\"type\":\"ah\"").size());
        g.input("join mc.hypixel.net");
        TestGame.until(g, () -> up("\"type\":\"ah\"").size() == 1);
        // The rank is stripped from the seller, and with no timers or uuid in the lore those
        // fields are null.
        assertEquals("{\"type\":\"ah\",\"v\":1,\"title\":\"Auctions Browser\",\"items\":[{\"seller\":\"Bob\",\"price\":2500000,"
                + "\"bin\":true,\"buy_in_s\":null,\"ends_in_s\":null,\"id\":\"HYPERION\",\"uuid\":null,\"count\":1}]}",
                up("\"type\":\"ah\"").get(0));
        // Adding a second seller sends a new frame that holds only the new listing, because the
        // first one was already sent.
        auctions("Bob", "Amy");
        TestGame.until(g, () -> up("\"type\":\"ah\"").size() == 2);
        assertFalse(up("\"type\":\"ah\"").get(1).contains("Bob"), up("\"type\":\"ah\"").get(1));
        pause(500);
        assertEquals(2, up("\"type\":\"ah\"").size());

        // A chat line about a started auction sends ah_self with the player's uuid without dashes.
        g.input("server BIN Auction started for Hyperion!");
        String uuid = g.mc.player.getUUID().toString().replace("-", "");
        TestGame.until(g, () -> up("{\"type\":\"ah_self\",\"v\":1,\"uuid\":\"" + uuid + "\"}").size() == 1);
        g.input("key escape");
        // Dropping the connection switches the sensor off and logs how many listings went up.
        drop();
        TestGame.until(g, () -> SelbeVoLog.text().contains("auction sensor off (disconnected), 2 listings sent"));
    }

    /** After bz_on, bazaar lines and menus go up in bz batches; a disconnect holds them until bz_on, a stop ends it. */
    @Test
    void bazaarRecorderBatchesHoldsAndStops() {
        on("bz_on", "bazaar tracking on");
        // A bazaar chat line, a profile id line and a bazaar menu all go up in bz batches, and the
        // menu event is marked with k menu.
        g.input("server [Bazaar] Bought 64x Wheat for 150 coins!");
        g.input("server Profile ID: 0f1e2d3c-4b5a-6978-8a9b-0c1d2e3f4a5b");
        g.input("menu 6 Bazaar ➜ Farming");
        g.input("item 11 64 WHEAT - Wheat | Buy price: 2.3 coins");
        TestGame.until(g, () -> up("\"k\":\"menu\"").size() == 1);
        String all = String.join("\n", up("{\"type\":\"bz\",\"v\":1,\"session\":"));
        assertTrue(all.contains("\"line\":\"[Bazaar] Bought 64x Wheat for 150 coins!\"}"), all);
        // The Profile ID line is recorded with the profile it names.
        assertTrue(all.contains("\"profile\":\"0f1e2d3c-4b5a-6978-8a9b-0c1d2e3f4a5b\",\"line\":\"Profile ID: "), all);
        assertTrue(all.contains("\"title\":\"Bazaar ➜ Farming\",\"slots\":[{\"slot\":11,\"id\":\"WHEAT\",\"name\":\"Wheat\","
                + "\"count\":64,\"lore\":[\"Buy price: 2.3 coins\"]}]}"), all);
        g.input("key escape");

        // A line that arrives while disconnected is held: after reconnecting and waiting past the
        // 3 s flush interval nothing has gone up, and only a new bz_on releases it.
        drop();
        g.input("server [Bazaar] Sold 1x Wheat for 3 coins!");
        TestGame.until(g, () -> SelbeVoMod.SOCKET.isOpen());
        pause(3200);
        assertEquals(0, up("Sold 1x").size());
        server.send("{\"type\":\"bz_on\"}");
        TestGame.until(g, () -> up("Sold 1x").size() == 1);

        g.input("/selbevo flip");
        g.tick();
        // Two clicks on the Deals toggle stop and restart the connection, and the stop ends bazaar
        // tracking, as the log shows.
        TestGame.click(g, "Deals:");
        TestGame.click(g, "Deals:");
        g.input("key escape");
        assertTrue(SelbeVoLog.text().contains("bazaar tracking off (connection stopped)"), SelbeVoLog.text());
    }

    /** The sidebar purse shows in the Filters menu and, with the purse cap, hides deals above it. */
    @Test
    void purseCapsTheDeals() {
        // With the purse cap on, the Filters screen shows the sidebar purse, 12,345,678 rounded to
        // 12.3M.
        SelbeVoMod.CONFIG.maxPriceFromPurse = true;
        g.input("/selbevo flip");
        g.tick();
        TestGame.click(g, "Filters...");
        g.input("sidebar Purse: 12,345,678");
        try {
            TestGame.until(g, () -> TestGame.screen(g).contains("Max price: my purse (12.3M)"));
            server.send(FeedTest.deal("p1", 20_000_000L, 5_000_000L, 5_000_000L, ""));
            server.send(FeedTest.deal("p2", 10_000_000L, 2_000_000L, 2_000_000L, ""));
            // p2 has to reach chat, and by then p1 must not have, which the purse cap decides.
            TestGame.until(g, () -> g.mc.shown.stream().anyMatch(l -> l.contains("view p2")));
            assertFalse(TestGame.take(g).stream().anyMatch(l -> l.contains("view p1")));
            // With a budget as well, an empty purse still keeps no deal.
            SelbeVoMod.CONFIG.maxPrice = 50_000_000L;
            g.input("sidebar Purse: 0");
            TestGame.until(g, () -> SelbeVoPurse.get() == 0);
            // The first coverage entry is 0 with a purse of 0, even though maxPrice allows 50M.
            assertEquals(0, FlipChat.coverage(SelbeVoMod.CONFIG)[0]);
        } finally {
            // Restores the config, clears the sidebar and closes both screens even when an
            // assertion failed.
            SelbeVoMod.CONFIG.maxPrice = 0;
            SelbeVoMod.CONFIG.maxPriceFromPurse = false;
            g.input("sidebar");
            g.input("key escape");
            g.input("key escape");
        }
    }
}
