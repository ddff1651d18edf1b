/*
 * Helpers that boot the game with the mod in a folder, run a flip server on a free port, and act
 * as the player: ticking until a condition holds, clicking widgets by label, and collecting shown
 * lines and rendered screens. Subclasses share one server and one game, which serve sets up before
 * any test and stopServer stops after all of them. boot(dir, port) writes the config before the
 * game starts, so that config already names the server's url.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.components.AbstractWidget;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;
import standin.FlipServer;
import standin.Game;

/**
 * Drives the stand-in game with the mod in it, the way a player does. The mod's state is static,
 * as a game has one mod instance, so each test class runs in its own JVM and boots once. Classes
 * that play against the flip server stand-in extend this: one server and one game each.
 */
abstract class TestGame {

    /**
     * Static, so that serve, which runs before any instance exists, can use it; JUnit fills it
     * once for the whole test class.
     */
    @TempDir
    static Path dir;
    static FlipServer server;
    static Game g;

    @BeforeAll
    static void serve() throws Exception {
        server = server("{\"type\":\"free\",\"delay_s\":60}");
        g = boot(dir, server.getPort());
        // The settings frame: the server has the client now.
        until(g, () -> !server.received.isEmpty());
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    /** A first start in an empty game folder. */
    static Game boot(Path dir) {
        return Game.boot(dir, null);
    }

    /** A start whose config points the feed at a server on this machine. */
    static Game boot(Path dir, int port) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/selbevo.json"),
                "{\"url\": \"ws://localhost:" + port + "/ws/v1/flips\"}");
        return boot(dir);
    }

    /** The flip server stand-in on a free port, listening; it sends the lines to each client. */
    static FlipServer server(String... onConnect) throws InterruptedException {
        FlipServer s = new FlipServer(0, List.of(onConnect));
        // The wait below returns only after getPort() turns positive, so a caller never builds a
        // url with port 0 or less.
        s.start();
        while (s.getPort() <= 0) Thread.sleep(10);
        return s;
    }

    /** Ticks until the condition holds; fails after five seconds. */
    static void until(Game g, BooleanSupplier done) {
        // The deadline is checked before each tick. A condition that already holds returns at once
        // without ticking; otherwise the game ticks about every 10 ms until five seconds have
        // passed.
        long end = System.currentTimeMillis() + 5_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            g.tick();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Clicks the middle of the open screen's first widget whose label contains the text. */
    static void click(Game g, String label, String button) {
        for (AbstractWidget w : g.mc.screen.children()) {
            // The first match wins and the label is matched as a substring, so a text contained in
            // an earlier widget's label clicks that widget.
            if (w.getMessage().getString().contains(label)) {
                // The middle uses integer division: a widget at x 10 with width 75 is clicked at x
                // 47.
                g.input("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2) + " " + button);
                return;
            }
        }
        fail("no widget '" + label + "' on " + g.mc.screen.getTitle().getString());
    }

    static void click(Game g, String label) {
        click(g, label, "left");
    }

    /** Everything the game showed since the last call, and forgets it. */
    static List<String> take(Game g) {
        // Locking the synchronized list itself makes the copy and the clear one step, so a line
        // that another thread adds between them is not lost.
        synchronized (g.mc.shown) {
            List<String> out = List.copyOf(g.mc.shown);
            g.mc.shown.clear();
            return out;
        }
    }

    /** The open screen's text, widgets and tooltips, drawn with the mouse at x, y. */
    static String screen(Game g, int x, int y) {
        return String.join("\n", g.render(x, y));
    }

    static String screen(Game g) {
        return screen(g, -1, -1);
    }
}
