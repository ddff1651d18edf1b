/*
 * Drives the deal hotkey through the scripted Game. start writes an options.txt that binds the
 * mod's open key to G before boot, points the feed at a local FlipServer and waits until that
 * server has received a frame. Tests push deal frames through deals, press keys with opened and
 * compare the '[to server]' lines the game records, while capture rebinds the key through the
 * flips menu. Every test shares one game, server and config, so each rebinds the key itself and
 * closes its screen at the end, leaving the next test at the plain game view.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.FlipServer;
import standin.Game;

/** The deal hotkey and hold mode, pressed in the stand-in game. */
class HotkeyTest {

    @TempDir
    static Path dir;
    static FlipServer server;
    static Game g;
    static String bootKey;

    @BeforeAll
    static void start() throws Exception {
        server = TestGame.server();
        // Written before TestGame.boot so the game loads this binding while starting;
        // freshInstallKeepsThePlayersBinding then checks that the mod kept it.
        Files.writeString(dir.resolve("options.txt"), "key_key.selbevo.open:key.keyboard.g\n");
        g = TestGame.boot(dir);
        // Read right after boot, before any test rebinds the key, so the first test can check the
        // boot binding whatever order the tests run in.
        bootKey = SelbeVoMod.OPEN_KEY.saveString();
        SelbeVoMod.CONFIG.url = "ws://localhost:" + server.getPort() + "/ws/v1/flips";
        // Applies the new url; waiting for the server to receive a frame proves the mod connected
        // before any test sends deals.
        SelbeVoMod.feedChanged(true);
        TestGame.until(g, () -> !server.received.isEmpty());
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    static String deal(String id, long profit, long lockMs) {
        // The frame writes auction_id first, which deals relies on. A positive lockMs adds
        // buyable_at_ms that many ms from now, so 60_000 puts it a minute ahead.
        return "{\"auction_id\":\"" + id + "\",\"name\":\"Item " + id + "\",\"price\":100000000,\"real_profit\":"
                + profit + ",\"bin\":true" + (lockMs > 0 ? ",\"buyable_at_ms\":" + (System.currentTimeMillis() + lockMs) : "") + "}";
    }

    /** Deals from the feed, after every earlier deal was opened. */
    static void deals(String... frames) {
        // Marking every deal shown within the hotkey window as opened keeps deals from earlier
        // tests from being picked by the next press.
        FlipChat.shownSince(SelbeVoHotkey.WINDOW_MS).forEach(f -> f.opened = true);
        for (String f : frames) server.send(f);
        // Splitting on quotes puts the id at index 3, since each frame starts {"auction_id":"t2":
        // the pieces are {, auction_id, :, t2.
        String last = frames[frames.length - 1].split("\"")[3];
        TestGame.until(g, () -> FlipChat.byAuctionId(last) != null);
        // Discards the chat lines the deals printed, so opened sees only what the press caused.
        TestGame.take(g);
    }

    static List<String> opened(String input) {
        g.input(input);
        // Two ticks give the game time to handle the key and send its command, and only lines sent
        // to the server are counted.
        g.tick(2);
        return TestGame.take(g).stream().filter(l -> l.startsWith("[to server]")).toList();
    }

    static void capture(String input) {
        // Opens the flips menu only when it is not already showing, so several captures in one
        // test stay on the same screen.
        if (!(g.mc.screen instanceof SelbeVoFlipsScreen)) {
            g.input("/selbevo flip");
            g.tick();
        }
        // Clicking the button starts capture, and the next input becomes the binding.
        TestGame.click(g, "Deal hotkey");
        g.input(input);
    }

    /** A fresh install keeps the hotkey the player bound before, and the binding is the game's. */
    @Test
    void freshInstallKeepsThePlayersBinding() {
        assertTrue(SelbeVoMod.CONFIG.fresh);
        assertEquals("key.keyboard.g", bootKey);
        assertTrue(Arrays.asList(g.mc.options.keyMappings).contains(SelbeVoMod.OPEN_KEY));
    }

    /** Each press opens the newest deal not opened yet, in game and inside a chest menu. */
    @Test
    void pressOpensNewestUnopenedDeal() {
        capture("key b");
        g.input("key escape");
        deals(deal("t1", 20_000_000, 0), deal("t2", 20_000_000, 0));
        // t2 arrived last, so the first press opens it, the second opens t1, and a third finds
        // nothing unopened and sends nothing.
        assertEquals(List.of("[to server] /viewauction t2"), opened("key b"));
        assertTrue(FlipChat.byAuctionId("t2").opened);
        assertEquals(List.of("[to server] /viewauction t1"), opened("key b"));
        assertEquals(List.of(), opened("key b"));

        deals(deal("t3", 20_000_000, 0));
        // A six-row chest menu is shown so that the press is tested while a container screen is
        // open.
        g.input("menu 6 Auction House");
        assertEquals(List.of("[to server] /viewauction t3"), opened("key b"));
        g.mc.setScreenAndShow(null);
    }

    /** The flips menu captures a key or mouse button, ESC unbinds, a left click cancels; conflicts show. */
    @Test
    void captureBindsSavesAndWarnsOfConflicts() throws Exception {
        capture("key g");
        assertEquals("key.keyboard.g", SelbeVoMod.OPEN_KEY.saveString());
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("key_key.selbevo.open:key.keyboard.g"));
        // Mouse button 4 pressed at 5,5 becomes the binding; the plain click after it ends capture
        // and keeps button 4.
        capture("click 5 5 4");
        assertEquals("key.mouse.4", SelbeVoMod.OPEN_KEY.saveString());
        capture("click 5 5");
        assertEquals("key.mouse.4", SelbeVoMod.OPEN_KEY.saveString());
        assertTrue(TestGame.screen(g).contains("'Deal hotkey: Button 4'"));
        capture("key escape");
        assertTrue(SelbeVoMod.OPEN_KEY.isUnbound());
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("key_key.selbevo.open:key.keyboard.unknown"));

        // E is also bound to the inventory, so the button's first sibling is drawn in red and the
        // conflicting mapping is listed.
        capture("key e");
        assertEquals(ChatFormatting.RED, g.mc.screen.children().stream()
                .filter(w -> w.getMessage().getString().equals("Deal hotkey: E")).findFirst().orElseThrow()
                .getMessage().getSiblings().get(0).getStyle().getColor());
        assertTrue(TestGame.screen(g).contains("Also used by: Open/Close Inventory"));
        g.input("/selbevo");
        g.tick();
        // On the home screen the conflict is a row of its own; clicking it starts capture again,
        // so the next key replaces E.
        TestGame.click(g, "Deal hotkey E is also Open/Close Inventory");
        g.input("key b");
        assertEquals("key.keyboard.b", SelbeVoMod.OPEN_KEY.saveString());
        g.mc.setScreenAndShow(null);
    }

    /** The hold screen switches hold mode; holding the hotkey opens the best open deals in turn. */
    @Test
    void holdOpensBestDealsInTurn() throws Exception {
        capture("key b");
        TestGame.click(g, "Hold mode: OFF");
        TestGame.click(g, "Hold mode: OFF");
        TestGame.click(g, "Done");
        assertTrue(TestGame.screen(g).contains("'Hold mode: ON'"));
        assertTrue(Files.readString(dir.resolve("config/selbevo.json")).contains("\"hold\": true"));
        g.mc.setScreenAndShow(null);

        deals(deal("h1", 25_000_000, 0), deal("h2", 30_000_000, 60_000), deal("h3", 20_000_000, 0),
                deal("h4", 10_000_000, 0), deal("h5", 28_000_000, 0));
        // The tap opens h5, the newest deal. While the key is held, the expected order is h4, h1,
        // h3, and h2 never appears because its buyable_at_ms lies a minute ahead.
        assertEquals(List.of("[to server] /viewauction h5"), opened("key b"));
        g.input("hold b 3");
        // Fifty ticks with 50 ms real sleeps cover about 2.5 s of wall time, so opens that depend
        // on how long the key is held have time to fire.
        for (int i = 0; i < 50; i++) {
            g.tick();
            Thread.sleep(50);
        }
        // Extra ticks let the last opens reach the recorded lines before take reads them.
        g.tick(20);
        assertEquals(List.of("[to server] /viewauction h4", "[to server] /viewauction h1",
                "[to server] /viewauction h3"), TestGame.take(g).stream().filter(l -> l.startsWith("[to server]")).toList());

        // Hold mode is switched back off the same way, so later tests press the key as a plain
        // tap.
        capture("key b");
        TestGame.click(g, "Hold mode: ON");
        TestGame.click(g, "Hold mode: ON");
        TestGame.click(g, "Done");
        assertEquals(false, SelbeVoMod.CONFIG.hold);
        g.mc.setScreenAndShow(null);
    }
}
