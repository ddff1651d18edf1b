/*
 * Unit checks of FlipChat.passes and FreeMode on fresh SelbeVoConfig objects, without the game
 * running.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The deal filters and the feed URL. */
class FilterRulesTest {

    /**
     * The base deal has a 100M price with 20M expected and 10M real profit, that is 20% and 10%.
     */
    static Flip flip(Boolean bin) {
        Flip f = new Flip();
        f.name = "Juju Shortbow";
        f.eaId = "JUJU_SHORTBOW";
        f.price = 100_000_000L;
        f.expectedProfit = 20_000_000L;
        f.realProfit = 10_000_000L;
        f.bin = bin;
        return f;
    }

    /** Item lists: the whitelist restricts, the blacklist wins over it; ids match with spaces as underscores; stray commas match nothing. */
    @Test
    void itemLists() {
        SelbeVoConfig c = new SelbeVoConfig();
        Flip f = flip(true);
        c.whitelist = "hyperion";
        // A whitelist without this item shuts it out.
        assertFalse(FlipChat.passes(f, c));
        c.whitelist = "hyperion, juju shortbow";
        // juju shortbow matches the id JUJU_SHORTBOW, with spaces read as underscores.
        assertTrue(FlipChat.passes(f, c));
        c.blacklist = "shortbow";
        // A blacklist entry of shortbow drops the deal even though the whitelist names it.
        assertFalse(FlipChat.passes(f, c));
        c.whitelist = "";
        c.blacklist = " , ,";
        // A blacklist of only commas and spaces blocks nothing.
        assertTrue(FlipChat.passes(f, c));
    }

    /** Min pct on the chosen profit, the BIN and auction toggles (no bin field is an auction), sell time skipped when absent. */
    @Test
    void numbersAndTypes() {
        SelbeVoConfig c = new SelbeVoConfig();
        Flip f = flip(null);
        c.minPct = 15;
        // 15% fails on the real 10%. It passes on the expected 20%, and it passes again once there
        // is no real profit.
        assertFalse(FlipChat.passes(f, c));
        c.useRealProfit = false;
        assertTrue(FlipChat.passes(f, c));
        c.useRealProfit = true;
        f.realProfit = null;
        assertTrue(FlipChat.passes(f, c));
        c.showAuctions = false;
        // A null bin counts as an auction, so hiding auctions drops the deal until bin is set to
        // true.
        assertFalse(FlipChat.passes(f, c));
        f.bin = true;
        assertTrue(FlipChat.passes(f, c));
        c.showBin = false;
        assertFalse(FlipChat.passes(f, c));
        c.showBin = true;
        c.maxSellTimeS = 3600;
        // With no sell time the limit is skipped; 7200 against a limit of 3600 fails.
        assertTrue(FlipChat.passes(f, c));
        f.sellTimeS = 7200L;
        assertFalse(FlipChat.passes(f, c));
    }

    /** The keyed URL is kept as is, the keyed path turns free, deals=off joins a query, a custom URL is left alone. */
    @Test
    void feedUrl() {
        String keyed = " wss://h/ws/v1/flips?x=1 ";
        assertEquals(keyed, FreeMode.feedUrl(keyed, true, true));
        // Free mode turns flips into free in the path, trims the URL and joins deals=off to the
        // existing query with &.
        assertEquals("wss://h/ws/v1/free?x=1&deals=off", FreeMode.feedUrl(keyed, false, true));
        assertEquals("wss://h/ws/v1/free", FreeMode.feedUrl("wss://h/ws/v1/flips", false, false));
        assertEquals("wss://h/feed", FreeMode.feedUrl(" wss://h/feed ", false, true));
        assertFalse(FreeMode.keyedFeed(true, false, false) || FreeMode.keyedFeed(true, true, true));
    }
}
