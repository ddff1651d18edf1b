/*
 * Drives the /selbevo commands through TestGame. type clears earlier output, feeds a line, ticks
 * once and returns what the game printed, tagged [screen], [chat] or [to server]. The tests share
 * SelbeVoMod.CONFIG and the server, so each one puts back the settings it changed.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The /selbevo commands, typed in the stand-in game. */
class CommandsTest extends TestGame {

    @BeforeAll
    static void ready() {
        // A zero min profit keeps the example deals, with 400 expected profit, from being filtered
        // out by profit.
        SelbeVoMod.CONFIG.minProfit = 0;
    }

    private static List<String> type(String line) {
        // Draining first keeps output from earlier tests out of the returned lines.
        TestGame.take(g);
        g.input(line);
        g.tick();
        return TestGame.take(g);
    }

    @Test
    void menusOpen() {
        assertTrue(type("/selbevo").contains("[screen] SelbeVo"));
        assertTrue(type("/selbevo menu").contains("[screen] SelbeVo"));
        assertTrue(type("/selbevo flip").contains("[screen] Auction flips"));
        g.mc.setScreenAndShow(null);
    }

    @Test
    void minProfitParsesSavesAndSends() throws Exception {
        assertTrue(type("/selbevo minprofit 2.5m").contains("[chat] [SelbeVo] Min profit: 2.5M"));
        assertEquals(2_500_000L, SelbeVoMod.CONFIG.minProfit);
        // The change is written to the config file at once and also goes to the server as a
        // settings frame with min_profit.
        assertTrue(Files.readString(dir.resolve("config/selbevo.json")).contains("\"minProfit\": 2500000"));
        TestGame.until(g, () -> server.received.stream().anyMatch(f -> f.contains("\"min_profit\":2500000")));

        assertTrue(type("/selbevo minprofit lots").get(0).contains("Not an amount: 'lots'"));
        assertTrue(type("/selbevo minprofit").get(0).contains("Not an amount"));
        // Both failed parses left the value set by the 2.5m command.
        assertEquals(2_500_000L, SelbeVoMod.CONFIG.minProfit);
        SelbeVoMod.CONFIG.minProfit = 0;
    }

    @Test
    void itemListsFilterTheDealsAtOnce() {
        type("/selbevo bl add hyperion");
        assertEquals("hyperion", SelbeVoMod.CONFIG.blacklist);
        server.send(deal("b1", "Hyperion"));
        server.send(deal("b2", "Dirt"));
        // Waiting for b2, sent after b1, is what shows b1 was handled and dropped.
        TestGame.until(g, () -> FlipChat.byAuctionId("b2") != null);
        assertTrue(FlipChat.byAuctionId("b1") == null);

        // Removal ignores case: HYPERION removes hyperion.
        assertTrue(type("/selbevo bl remove HYPERION").contains("[chat] [SelbeVo] Blacklist: empty"));
        type("/selbevo wl add DIRT");
        // The list stores the name as typed.
        assertEquals("DIRT", SelbeVoMod.CONFIG.whitelist);
        assertTrue(type("/selbevo wl").get(0).contains("Whitelist: DIRT."));
        server.send(deal("b3", "Hyperion"));
        server.send(deal("b4", "Dirt"));
        TestGame.until(g, () -> FlipChat.byAuctionId("b4") != null);
        assertTrue(FlipChat.byAuctionId("b3") == null);
        type("/selbevo wl remove dirt");
    }

    private static String deal(String id, String name) {
        return "{\"auction_id\":\"" + id + "\",\"name\":\"" + name + "\",\"price\":500,\"expected_profit\":400,\"bin\":true}";
    }

    @Test
    void profileByNameIgnoringCase() {
        SelbeVoProfile mine = new SelbeVoProfile();
        mine.name = "Mine";
        mine.minProfit = 7_000_000;
        SelbeVoMod.CONFIG.profiles.add(mine);
        // big FLIPS picks the Big flips profile named in the reply below, which sets 10M.
        type("/selbevo profile big FLIPS");
        assertEquals(10_000_000L, SelbeVoMod.CONFIG.minProfit);
        type("/selbevo profile mine");
        assertEquals(7_000_000L, SelbeVoMod.CONFIG.minProfit);
        assertEquals("Mine", SelbeVoMod.CONFIG.activeProfile);
        assertTrue(type("/selbevo profile nope").get(0)
                .endsWith("No profile 'nope'. Profiles: Starter, Balanced, Big flips, Mine"));
        SelbeVoMod.CONFIG.profiles.clear();
        SelbeVoMod.CONFIG.minProfit = 0;
    }

    @Test
    void viewOpensTheAuctionAndTheHotkeySkipsIt() {
        server.send(deal("a1", "Hyperion"));
        TestGame.until(g, () -> FlipChat.byAuctionId("a1") != null);
        // clickchat clicks the deal line in chat, which runs the view command and marks the deal
        // opened.
        List<String> shown = type("clickchat");
        assertTrue(shown.contains("[to server] /viewauction a1"), shown.toString());
        assertTrue(FlipChat.byAuctionId("a1").opened);
        // The hotkey passes over a deal that is already opened.
        assertTrue(type("key b").stream().noneMatch(l -> l.contains("/viewauction a1")));

        type("/selbevo test");
        // The example deals from /selbevo test share the id test; viewing it sends nothing to the
        // server.
        assertTrue(type("/selbevo view test").stream().noneMatch(l -> l.startsWith("[to server]")));
    }

    @Test
    void helpAndUnknown() {
        assertTrue(type("/selbevo help").get(0).contains("/selbevo view <auction id>"));
        assertTrue(type("/selbevo dance").get(0).contains("Unknown: /selbevo dance"));
        // Commands other than /selbevo go through to the server.
        assertTrue(type("/spawn").contains("[to server] /spawn"));
    }
}
