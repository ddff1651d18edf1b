/*
 * Checks AhSensor and BazaarRecorder with fixed inputs and clock values in ms, with no game or
 * socket. coins and seconds parse lore text, read builds an Item from lore lines, menu decides
 * when a listing screen is sent, and the recorder's timers, chat and flush drive its hold state
 * and batch queue. Every call is given the current time, so the tests advance time by passing
 * larger numbers instead of waiting.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The auction sensor's reading and timing, and the bazaar recorder's hold and batches. */
class SensorRulesTest {

    /** Prices: commas, units, decimals only with a unit, a clean number only. Timers: clock, parts, nothing else. */
    @Test
    void coinsAndSeconds() {
        assertEquals(2_500_000L, AhSensor.coins("2,500,000 coins"));
        assertEquals(2_500_000L, AhSensor.coins("2.5M"));
        assertEquals(1_234L, AhSensor.coins("1.2345k"));
        // A bare decimal, a trailing comma, zero, extra words and a number past long range all
        // give null instead of a partial value.
        assertNull(AhSensor.coins("2.5"));
        assertNull(AhSensor.coins("2,500,"));
        assertNull(AhSensor.coins("0"));
        assertNull(AhSensor.coins("about 5"));
        assertNull(AhSensor.coins("18,446,744,073,709,551,621"));
        assertEquals(725L, AhSensor.seconds("12:05"));
        assertEquals(3723L, AhSensor.seconds("1:02:03"));
        assertEquals(5400L, AhSensor.seconds("1h 30m"));
        // Parts add up: 2 days is 172800 s, plus 33 s; the trailing ! is allowed, but a leading
        // 'in' is not.
        assertEquals(172_833L, AhSensor.seconds("2 Days 33s!"));
        assertNull(AhSensor.seconds("Soon"));
        assertNull(AhSensor.seconds("in 5m"));
    }

    /** A listing: BIN over top bid over starting bid, the seller's rank dropped, out-of-range timers nulled, no seller or price no listing. */
    @Test
    void readListings() {
        // The colour code and bracketed rank are stripped from the seller, and Buy it now wins,
        // giving price 3000 and bin true. Both timers come back null as out of range, the uuid '-'
        // comes back null and count 0 comes back as 1.
        AhSensor.Item it = AhSensor.read(List.of("§7Seller: §b[MVP+] Bob_1", "Starting bid: 1,000 coins",
                "Top bid: 2,000 coins", "Buy it now: 3k", "Can buy in: 2h", "Ends in: 40d"), "X", "-", 0);
        assertEquals(new AhSensor.Item("Bob_1", 3000, true, null, null, "X", null, 1), it);
        // Without BIN the top bid wins over the starting bid, giving 2000 and bin false, and the
        // in-range timers of 33 s and 725 s are kept.
        it = AhSensor.read(List.of("Seller: Amy", "Starting bid: 1,000", "Top bid: 2,000", "Can buy in: 33s", "Ends in: 12:05"),
                null, null, 5);
        assertEquals(new AhSensor.Item("Amy", 2000, false, 33L, 725L, null, null, 5), it);
        // No seller, or a price that does not parse, gives no item.
        assertNull(AhSensor.read(List.of("Buy it now: 3k"), null, null, 1));
        assertNull(AhSensor.read(List.of("Seller: Amy", "Buy it now: lots"), null, null, 1));
    }

    /** A menu goes once it held still 300 ms; a relist at a new price is new; a listing goes again after 10 minutes. */
    @Test
    void menuTiming() {
        AhSensor s = new AhSensor(l -> {});
        s.serverOn();
        List<AhSensor.Item> bob = List.of(new AhSensor.Item("Bob", 100, true, null, null, null, null, 1));
        Object a = new Object(), b = new Object(), c = new Object();
        // The same menu seen at 0 and 299 ms has not settled yet; at 300 it has held still long
        // enough and goes once. Seen again at 900 it sends nothing, since that listing was already
        // sent.
        assertEquals(0, s.menu(a, "Auctions Browser", bob, 0).size() + s.menu(a, "Auctions Browser", bob, 299).size());
        assertEquals(1, s.menu(a, "Auctions Browser", bob, 300).size());
        assertEquals(0, s.menu(a, "Auctions Browser", bob, 900).size());
        // The same seller at price 90 counts as a new listing and is sent 300 ms after it was
        // first seen.
        List<AhSensor.Item> relist = List.of(new AhSensor.Item("Bob", 90, true, null, null, null, null, 1));
        s.menu(b, "Auctions Browser", relist, 1000);
        assertTrue(s.menu(b, "Auctions Browser", relist, 1300).get(0).contains("\"price\":90"));
        // 600_000 ms is the 10 minutes after which an already sent listing goes again.
        s.menu(c, "Auctions Browser", bob, 600_000);
        assertEquals(1, s.menu(c, "Auctions Browser", bob, 600_300).size());
    }

    /** HOLD drops after the 20 s wait on a new connection or an hour offline counted from the first disconnect. */
    @Test
    void holdTimers() {
        BazaarRecorder r = new BazaarRecorder("s", l -> {});
        r.serverOn();
        // Disconnecting at 0 puts the recorder on hold and the chat line is queued. After
        // connecting at 1000 it waits 20 s: at 20_999 the line is still queued, and at 21_000 the
        // state is OFF and the queue is dropped.
        r.disconnected(0);
        r.chat("[Bazaar] Sold 1x Wheat", 1, -1);
        r.connected(1000);
        r.timers(20_999);
        assertEquals(1, r.queued());
        r.timers(21_000);
        assertEquals(BazaarRecorder.State.OFF, r.state());
        assertEquals(0, r.queued());
        // Disconnecting again at 20 after a short connection does not restart the hour, which
        // still counts from 0, so 3_599_999 still holds and 3_600_000 ends it.
        r.serverOn();
        r.disconnected(0);
        r.connected(10);
        r.disconnected(20);
        r.timers(3_599_999);
        assertEquals(BazaarRecorder.State.HOLD, r.state());
        r.timers(3_600_000);
        assertEquals(BazaarRecorder.State.OFF, r.state());
    }

    /** The queue keeps the newest 500; a flush sends at most 50, every 3 s, and removes only what went. */
    @Test
    void flushBatches() {
        BazaarRecorder r = new BazaarRecorder("s", l -> {});
        r.serverOn();
        // 600 events, each after a line of chatter; only the newest 500 are kept, so the first
        // batch starts at seq 101.
        for (int i = 0; i < 600; i++) r.chat("chatter\n[Bazaar] n" + i, i, -1);
        List<String> sent = new ArrayList<>();
        assertEquals(50, r.flush(5_000, sent::add));
        assertTrue(sent.get(0).startsWith("{\"type\":\"bz\",\"v\":1,\"session\":\"s\",\"events\":[{\"seq\":101,"), sent.get(0));
        // 7_999 is less than 3 s after the flush at 5_000, so nothing goes; at 8_000 the sender
        // refuses the batch, so nothing is removed.
        assertEquals(0, r.flush(7_999, sent::add));
        assertEquals(0, r.flush(8_000, j -> false));
        assertEquals(450, r.queued());
        // At 11_000 the next 50 go from seq 151, leaving 400.
        assertEquals(50, r.flush(11_000, sent::add));
        assertTrue(sent.get(1).contains("{\"seq\":151,"));
        assertEquals(400, r.queued());
    }
}
