/*
 * Checks the deal panel drawn beside auction menus and the editor that places it. deal sends p1
 * once so the menus have a deal to match; menu shows a six-row chest with a title and an item in
 * slot 13 and returns the screen text. at finds the line that draws a name and strips the quoted
 * text, leaving only widget type, position and size. The editor test saves a place and then checks
 * that an auction menu draws the panel at that same spot.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The deal panel beside auction menus, and its layout editor. */
class PanelsTest extends TestGame {

    @BeforeAll
    static void deal() {
        // With a 500M price and a real profit of 40M, the panel shows +40M, which is 8% of 500M.
        server.send("{\"auction_id\":\"p1\",\"name\":\"Hyperion\",\"price\":500000000,"
                + "\"target_sell_price\":560000000,\"expected_profit\":45000000,\"real_profit\":40000000,\"bin\":true}");
        TestGame.until(g, () -> FlipChat.byAuctionId("p1") != null);
    }

    static String menu(String title, String item) {
        g.input("menu 6 " + title);
        g.input("item 13 1 - - " + item);
        return TestGame.screen(g);
    }

    /** The line that draws the panel's item name, without the name. */
    static String at(String screen, String name) {
        return screen.lines().filter(l -> l.contains(" '" + name)).findFirst().orElseThrow()
                .replaceAll("'.*'", "");
    }

    /** An auction menu shows the panel of the deal just opened, else of the newest deal it holds; else none. */
    @Test
    void auctionMenuShowsTheDealsPanel() {
        SelbeVoMod.CONFIG.panels.clear();
        // With no last-opened deal, the menu must find a deal by the item it holds.
        SelbeVoHotkey.lastOpened = null;
        String s = menu("BIN Auction View", "Hyperion");
        assertTrue(s.contains("'Hyperion'") && s.contains("'Buy: 500M (BIN)'") && s.contains("'Profit: +40M 8%'"), s);
        // Hiding the deal panel through its stored place takes it off the very next screen text.
        PanelLayout.edit(SelbeVoMod.CONFIG.panels, "deal").shown = false;
        assertFalse(TestGame.screen(g).contains("Buy:"));
        SelbeVoMod.CONFIG.panels.clear();
        // A chest without an auction view title, or an item with no deal, shows no panel.
        assertFalse(menu("Chest", "Hyperion").contains("Buy:"));
        assertFalse(menu("BIN Auction View", "Dirt").contains("Buy:"));
        // p2 is a newer Hyperion deal, so the menu now shows its 480M price; /selbevo view p1
        // makes p1 the deal just opened, and the panel switches back.
        server.send("{\"auction_id\":\"p2\",\"name\":\"Hyperion\",\"price\":480000000,"
                + "\"target_sell_price\":560000000,\"expected_profit\":65000000,\"real_profit\":60000000,\"bin\":true}");
        TestGame.until(g, () -> FlipChat.byAuctionId("p2") != null);
        assertTrue(menu("BIN Auction View", "Hyperion").contains("'Buy: 480M (BIN)'"));
        g.input("/selbevo view p1");
        assertTrue(TestGame.screen(g).contains("'Buy: 500M (BIN)'"));
        g.mc.setScreenAndShow(null);
    }

    /** The editor moves, resizes, hides and resets the panel within the window; Done saves it for the menus. */
    @Test
    void editorPlacesThePanelTheMenusUse() throws Exception {
        SelbeVoMod.CONFIG.panels.clear();
        SelbeVoPanelsScreen.open(g.mc, null);
        String name = "Juju Shortbow ✪✪✪✪✪";
        String home = at(TestGame.screen(g), name);
        // Two scroll steps over the panel raise it to 120%, and the drag then moves it.
        g.input("scroll 20 30 1");
        g.input("scroll 20 30 1");
        g.input("drag 20 30 200 120");
        String s = TestGame.screen(g);
        assertTrue(s.contains("'Deal: 120%, moved'"), s);
        String moved = at(s, name);
        assertNotEquals(home, moved);
        // Dragging toward the bottom right corner is clamped, so the scaled bottom, (y+76)*1.2,
        // stays within the 240 px window.
        g.input("drag 200 120 420 235");
        PanelLayout.Place p = SelbeVoMod.CONFIG.panels.get("deal");
        assertTrue(p.x == 205 && p.y >= 123 && (p.y + 76) * 1.2 <= 240, p.x + "," + p.y);
        // Dragging back leaves the panel fully inside, and that place is what Done saves.
        g.input("drag 420 235 200 120");
        moved = at(TestGame.screen(g), name);
        TestGame.click(g, "Done");
        assertTrue(SelbeVoLog.text().contains("panels saved: deal 120% at "), SelbeVoLog.text());
        assertTrue(Files.readString(dir.resolve("config/selbevo.json")).contains("\"scale\": 1.2"));
        assertEquals(moved, at(menu("BIN Auction View", "Hyperion"), "Hyperion"));

        SelbeVoPanelsScreen.open(g.mc, null);
        TestGame.click(g, "Reset all");
        // Six minus clicks bottom out at 50% and grey the minus button.
        for (int i = 0; i < 6; i++) TestGame.click(g, "-");
        s = TestGame.screen(g);
        assertTrue(s.contains("'Deal: 50%, default place'") && s.contains("'-' (inactive)") && !s.contains("'+' (inactive)"), s);
        TestGame.click(g, "Shown: ON");
        assertTrue(TestGame.screen(g).contains("'Deal (hidden)'"));
        // Reset removes the stored place entirely, leaving the panels map empty.
        TestGame.click(g, "Reset");
        assertTrue(SelbeVoMod.CONFIG.panels.isEmpty());
        // Thirty plus clicks stop at 200%, and at gui scale 2 the 150-wide panel still fits the
        // 427 px window.
        for (int i = 0; i < 30; i++) TestGame.click(g, "+");
        s = TestGame.screen(g);
        assertTrue(s.contains("'Deal: 200%, default place'") && s.contains("'+' (inactive)"), s);
        assertTrue(150 * PanelScale.effective(SelbeVoMod.CONFIG.panels.get("deal").scale, 2) <= 427);
    }
}
