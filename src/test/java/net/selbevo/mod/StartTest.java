/*
 * Boots the game with the mod in an empty temporary folder and checks the config and options.txt
 * that the first start writes. It then sets the minimum profit by a typed command and rebinds the
 * hotkey through the flips menu. Last, it boots again in the same folder to show that both choices
 * were read back.
 */
package net.selbevo.mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** The start: fabric.mod.json to SelbeVoMod, the first-start setup, the second start. */
class StartTest {

    @TempDir
    Path dir;

    @Test
    void firstStartSetsUpAndSecondStartKeepsThePlayersChoices() throws Exception {
        Game g = TestGame.boot(dir);
        String json = Files.readString(dir.resolve("config/selbevo.json"));
        assertTrue(json.contains("\"minProfit\": 1000000") && json.contains("\"soundMinProfit\": 10000000"), json);
        assertEquals("classic", SelbeVoMod.CONFIG.chatStyle);
        // Options.save writes each binding as key_ plus its name, a colon and its saved name, so
        // this line means the mod's binding key.selbevo.open sits on B.
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("key_key.selbevo.open:key.keyboard.b"));

        // A typed command reaches the mod, not the server.
        g.input("/selbevo minprofit 3m");
        List<String> shown = TestGame.take(g);
        assertTrue(shown.contains("[chat] [SelbeVo] Min profit: 3M"), shown.toString());
        assertFalse(shown.stream().anyMatch(l -> l.startsWith("[to server]")), shown.toString());

        // The player clears the hotkey with Escape, then sets it to G in the flips menu.
        g.input("/selbevo flip");
        g.tick();
        // click walks g.mc.screen's widgets, so the flips menu must be the open screen by this
        // point.
        TestGame.click(g, "Deal hotkey");
        g.input("key escape");
        // key.keyboard.unknown is the saved name of code -1, which is InputConstants.UNKNOWN, the
        // key isUnbound reports as unbound.
        assertEquals("key.keyboard.unknown", SelbeVoMod.OPEN_KEY.saveString());
        TestGame.click(g, "Deal hotkey");
        g.input("key g");

        Game again = TestGame.boot(dir);
        assertEquals("key.keyboard.g", SelbeVoMod.OPEN_KEY.saveString());
        assertEquals(3_000_000L, SelbeVoMod.CONFIG.minProfit);
        assertFalse(SelbeVoMod.CONFIG.fresh);
        again.tick();
    }
}
