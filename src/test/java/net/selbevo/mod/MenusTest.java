/*
 * Walks through the mod's menus in the shared TestGame. open runs a command, ticks once and
 * returns the drawn screen as text; the tests search that text for quoted widget labels and click
 * widgets by label. fits reads the same text to check where widgets end, and noKey clears the api
 * key and waits for the server to see a fresh frame. Tests change the shared config and key
 * binding and set them back at the end, for example minprofit to 1m and the lists to empty, so
 * each test finds the same start.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.mojang.blaze3d.platform.InputConstants;
import org.junit.jupiter.api.Test;

/** The mod's menus, opened and used in the stand-in game. */
class MenusTest extends TestGame {

    static String open(String command) {
        g.input(command);
        g.tick();
        // Discards the lines the command printed, so later take calls see only what the test's
        // clicks cause.
        TestGame.take(g);
        return TestGame.screen(g);
    }

    /** Every drawn widget ends at least 2 px above the window's bottom. */
    static void fits() {
        // Each widget line starts with a type word, then x,y and WxH; group 1 is y, group 2 the
        // height, and 238 keeps a 2 px margin in the 240 px high window the tests use.
        Matcher m = Pattern.compile("(?m)^\\w+ \\d+,(\\d+) \\d+x(\\d+) ").matcher(TestGame.screen(g));
        while (m.find()) assertTrue(Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(2)) <= 238, m.group());
    }

    static void noKey() {
        // An empty key means free mode; clearing received first makes the wait depend on frames
        // from the new connection only.
        SelbeVoMod.CONFIG.apiKey = "";
        server.received.clear();
        SelbeVoMod.feedChanged(true);
        TestGame.until(g, () -> !server.received.isEmpty());
    }

    /** Home: status line, at most three problem rows or "All set", each row's fix, the flips button. */
    @Test
    void homeShowsProblemsAndFixesThem() {
        // With no known latest version there is no update row, so with deals off the status reads
        // Off and the problem list reads All set.
        SelbeVoMod.latestVersion = null;
        SelbeVoMod.CONFIG.enabled = false;
        String s = open("/selbevo");
        assertTrue(s.contains("Off: deals in chat are switched off") && s.contains("'All set'"), s);
        SelbeVoMod.CONFIG.enabled = true;
        // This sets up more problems than fit: an unbound hotkey, a 1b min profit that every 1M
        // deal fails, and free mode, plus an announced newer version. The update row therefore
        // stays hidden until one of the others is fixed.
        SelbeVoMod.OPEN_KEY.setKey(InputConstants.UNKNOWN);
        g.input("/selbevo minprofit 1b");
        server.send("{\"type\":\"version\",\"latest\":\"99.0\"}");
        // Ten deals at 1M profit, all under the 1b filter, raise the problem that the filters keep
        // no deals.
        for (int i = 0; i < 10; i++) server.send(HotkeyTest.deal("m" + i, 1_000_000, 0));
        TestGame.until(g, () -> TestGame.screen(g).contains("Your filters keep no deals"));
        s = TestGame.screen(g);
        assertTrue(s.contains("'● Free mode") && s.contains("Get a free key") && s.contains("No deal hotkey yet"), s);
        assertFalse(s.contains("Update v99.0") || s.contains("All set"), s);
        // The session line may read either way, since earlier tests may already have put deals in
        // chat.
        assertTrue(s.matches("(?s).*'(No deals in chat yet|\\d+ deals? in chat) this session.*"), s);
        fits();

        // The free key row opens a link, which the game records as a [link] line.
        TestGame.click(g, "Get a free key");
        assertTrue(TestGame.take(g).contains("[link] https://modsite.example/api"));
        // The hotkey row binds B directly, and the freed row then shows the update problem.
        TestGame.click(g, "No deal hotkey yet");
        assertEquals("key.keyboard.b", SelbeVoMod.OPEN_KEY.saveString());
        TestGame.until(g, () -> TestGame.screen(g).contains("Update v99.0 is out"));
        TestGame.click(g, "Auction flips...");
        assertTrue(TestGame.take(g).contains("[screen] Auction flips"));
        g.input("/selbevo minprofit 1m");
        g.mc.setScreenAndShow(null);
    }

    /** Settings: a blank clipboard changes nothing; a pasted key is saved and the socket redials. */
    @Test
    void settingsPastesKeyAndOpensPanels() throws Exception {
        open("/selbevo");
        TestGame.click(g, "Settings...");
        assertTrue(TestGame.screen(g).contains("Without a key you get free mode"));
        fits();
        // A clipboard holding only a space counts as empty and leaves the key unchanged.
        g.mc.keyboardHandler.setClipboard(" ");
        TestGame.click(g, "Paste key");
        assertTrue(TestGame.screen(g).contains("Clipboard is empty"));
        assertEquals("", SelbeVoMod.CONFIG.apiKey);

        g.input("clipboard abc");
        TestGame.click(g, "Paste key");
        // The key is saved to config/selbevo.json right after the click, while the screen is still
        // open.
        assertEquals("abc", SelbeVoMod.CONFIG.apiKey);
        assertTrue(Files.readString(dir.resolve("config/selbevo.json")).contains("\"apiKey\": \"abc\""));
        // The server refuses the key and the socket records the refusal code; the home screen
        // later turns this into the row that asks to paste again.
        TestGame.until(g, () -> SelbeVoMod.SOCKET.keyedRefused == 4401);
        TestGame.click(g, "Panels...");
        assertTrue(TestGame.take(g).contains("[screen] Panels"));
        // Escape leaves Panels for Settings, and Back then returns home.
        g.input("key escape");
        TestGame.click(g, "Back");
        TestGame.until(g, () -> TestGame.screen(g).contains("Key not accepted: paste it again"));
        TestGame.click(g, "Key not accepted: paste it again");
        assertTrue(TestGame.screen(g).contains("Paste key from clipboard"));
        // Clears the key so later tests run in free mode again.
        noKey();
        g.mc.setScreenAndShow(null);
    }

    /** The Deals toggle stops and starts the socket, or for a key holder switches to the deals-off feed. */
    @Test
    void dealsToggleStopsOrSwitchesTheFeed() {
        open("/selbevo flip");
        TestGame.click(g, "Deals: ON");
        // Without a key, switching deals off stops the socket entirely.
        assertFalse(SelbeVoMod.CONFIG.enabled || SelbeVoMod.SOCKET.running());
        TestGame.click(g, "Deals: OFF");
        assertTrue(SelbeVoMod.CONFIG.enabled && SelbeVoMod.SOCKET.running());
        TestGame.until(g, () -> SelbeVoMod.SOCKET.isOpen());

        // With a key set, switching deals off keeps the socket running and moves it to the free
        // feed with deals=off, as the log shows.
        SelbeVoMod.CONFIG.apiKey = "abc";
        TestGame.click(g, "Deals: ON");
        assertTrue(SelbeVoMod.SOCKET.running());
        TestGame.until(g, () -> SelbeVoLog.text().contains("/ws/v1/free?deals=off"));
        TestGame.click(g, "Deals: OFF");
        noKey();
        g.mc.setScreenAndShow(null);
    }

    /** The chat line menu edits the line, its example follows, and it leads to the profit colors. */
    @Test
    void chatLineMenuEditsTheLine() {
        open("/selbevo flip");
        TestGame.click(g, "More...");
        TestGame.click(g, "Chat line...");
        fits();
        // Each click cycles the setting, and the example chat line is redrawn to match.
        TestGame.click(g, "Style: default");
        assertTrue(TestGame.screen(g).contains("'[SelbeVo] Juju Shortbow"));
        TestGame.click(g, "Style: classic");
        assertTrue(TestGame.screen(g).contains("'[SelbeVo] +3.23M 17% Juju"));
        TestGame.click(g, "Floor: ON");
        // With the floor off, the 23.1M floor value leaves the example.
        assertFalse(SelbeVoMod.CONFIG.showFloor || TestGame.screen(g).contains("23.1M"));
        TestGame.click(g, "Floor: OFF");
        assertTrue(TestGame.screen(g).contains("23.1M"));
        TestGame.click(g, "Sell for: floor-safe");
        // The floor-safe label goes with useRealProfit off, and its example profit is +48.7M 9%.
        assertTrue(!SelbeVoMod.CONFIG.useRealProfit && TestGame.screen(g).contains("+48.7M 9%"));
        TestGame.click(g, "Sell for: target");
        // A left click raises the sound threshold from 10M to 25M, and a right click steps it back
        // while keeping sound on.
        TestGame.click(g, "Sound: from 10M");
        assertEquals(25_000_000L, SelbeVoMod.CONFIG.soundMinProfit);
        TestGame.click(g, "Sound: from 25M", "right");
        assertTrue(SelbeVoMod.CONFIG.sound && SelbeVoMod.CONFIG.soundMinProfit == 10_000_000L);
        // The click action toggles between opening the auction and copying the command; the second
        // click puts it back to opening.
        TestGame.click(g, "Click: open auction");
        assertEquals("copy", SelbeVoMod.CONFIG.clickAction);
        TestGame.click(g, "Click: copy command");
        TestGame.click(g, "Profit colors...");
        assertTrue(TestGame.take(g).contains("[screen] Profit colors"));
        g.mc.setScreenAndShow(null);
    }

    /** The item lists boxes edit the same lists as /selbevo bl and /selbevo wl. */
    @Test
    void itemListsAreTheCommandLists() throws Exception {
        // The blacklist starts empty and hyperion is added to the whitelist by chat command, so
        // the menu has to show the command's list.
        SelbeVoMod.CONFIG.blacklist = "";
        g.input("/selbevo wl add hyperion");
        open("/selbevo flip");
        TestGame.click(g, "More...");
        TestGame.click(g, "Blacklist / whitelist...");
        assertTrue(TestGame.screen(g).contains("editbox 86,81 325x18 'hyperion'"));
        // Clicking the empty blacklist box by its hint text focuses it for typing.
        TestGame.click(g, "nothing hidden");
        g.input("type dirt");
        TestGame.click(g, "Done");
        assertTrue(Files.readString(dir.resolve("config/selbevo.json")).contains("\"blacklist\": \"dirt\""));
        g.input("/selbevo bl");
        assertTrue(TestGame.take(g).contains("[chat] [SelbeVo] Blacklist: dirt. /selbevo bl add|remove <item>"));
        // Clears both lists for the tests that follow.
        SelbeVoMod.CONFIG.blacklist = SelbeVoMod.CONFIG.whitelist = "";
        g.mc.setScreenAndShow(null);
    }

    /** Step buttons: a left click steps forward, a right click one step back. */
    @Test
    void stepButtonsGoBothWays() {
        g.input("/selbevo minprofit 1m");
        open("/selbevo flip");
        fits();
        // A left click moves 1M to the next step, 2M; two right clicks go from 2M to 1M to 500k.
        TestGame.click(g, "Min profit: 1M");
        assertEquals(2_000_000L, SelbeVoMod.CONFIG.minProfit);
        TestGame.click(g, "Min profit: 2M", "right");
        TestGame.click(g, "Min profit: 1M", "right");
        assertEquals(500_000L, SelbeVoMod.CONFIG.minProfit);
        assertTrue(TestGame.screen(g).contains("'Min profit: 500k'"));
        g.input("/selbevo minprofit 1m");
        g.mc.setScreenAndShow(null);
    }

    /** Profiles: save the filters under a name, export a code, import it back whole; junk is refused. */
    @Test
    void profilesSaveExportAndImport() {
        // Profiles are emptied so the saved one lands at index 0; the min profit, blacklist entry
        // and 42M color rule give the export values to compare.
        SelbeVoMod.CONFIG.profiles.clear();
        g.input("/selbevo minprofit 7m");
        g.input("/selbevo bl add dirt");
        SelbeVoMod.CONFIG.colorRules.get(0).minProfit = 42_000_000;
        open("/selbevo flip");
        TestGame.click(g, "More...");
        TestGame.click(g, "Profiles...");
        TestGame.click(g, "name for your own profile");
        g.input("type mine");
        TestGame.click(g, "Save current");
        // The saved profile is kept as JSON to compare against after import.
        String saved = new Gson().toJson(SelbeVoMod.CONFIG.profiles.get(0));
        assertTrue(saved.contains("\"name\":\"mine\"") && saved.contains("\"minProfit\":7000000"), saved);
        TestGame.take(g);
        TestGame.click(g, "Export");
        assertTrue(TestGame.take(g).stream().anyMatch(l -> l.startsWith("[clipboard] SVP1.")));

        // Changed values are saved over the same name; importing the code exported earlier has to
        // replace them with the first version exactly, down to the 42M color rule.
        g.input("/selbevo minprofit 9m");
        SelbeVoMod.CONFIG.colorRules.get(0).minProfit = 43_000_000;
        TestGame.click(g, "name for your own profile");
        g.input("type mine");
        TestGame.click(g, "Save current");
        TestGame.click(g, "Import from clipboard");
        assertTrue(TestGame.screen(g).contains("Imported mine (replaced)"));
        assertEquals(1, SelbeVoMod.CONFIG.profiles.size());
        assertEquals(saved, new Gson().toJson(SelbeVoMod.CONFIG.profiles.get(0)));

        // Text that contains the prefix but no whole code is refused.
        g.input("clipboard just some chat SVP1");
        TestGame.click(g, "Import from clipboard");
        assertTrue(TestGame.screen(g).contains("No profile code in the clipboard"));
        // Undoes the test's changes: removes dirt, loads the balanced profile and restores the
        // default color rules.
        g.input("/selbevo bl remove dirt");
        g.input("/selbevo profile balanced");
        SelbeVoMod.CONFIG.colorRules = ColorRule.defaults();
        g.mc.setScreenAndShow(null);
    }
}
