/*
 * Turns the deal hotkey into actions. SelbeVoMod calls tick once per client tick, and a fresh
 * press opens the newest unopened deal in the three-minute window. While the key stays down in
 * hold mode, tick hands over to SelbeVoHold.held instead. open is the one path every auction
 * opening takes, whether from a tap, a hold step or /selbevo view. It marks the deal opened and
 * records it in lastOpened and lastOpenedAt for the auction panel. wasDown carries the key state
 * from one tick to the next.
 */
package net.selbevo.mod;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;

/** The deal hotkey: opens the newest deal from chat, in game and inside menus. */
final class SelbeVoHotkey {

    /** Deals older than this are not opened: "last 3 minutes". */
    static final long WINDOW_MS = 180_000L;

    /** The deal the hotkey or /selbevo view opened last, so its auction menu can show its panel. */
    static volatile Flip lastOpened;
    /**
     * Set together with lastOpened, in epoch milliseconds.
     */
    static volatile long lastOpenedAt;

    /**
     * The key state on the previous tick; a press is a change from up to down.
     */
    private static boolean wasDown;

    private SelbeVoHotkey() {}

    /** The names of the other key bindings on the same key. */
    static List<Component> conflicts(Minecraft mc, KeyMapping key) {
        List<Component> out = new ArrayList<>();
        // A missing or unbound key gets an empty list instead of being compared with the other
        // bindings.
        if (key == null || key.isUnbound()) return out;
        for (KeyMapping k : mc.options.keyMappings) {
            // The key itself is skipped, so only other bindings on the same key are listed.
            if (k != key && k.same(key)) out.add(Component.translatable(k.getName()));
        }
        return out;
    }

    /** Binds the hotkey to B and saves it with the game's options. */
    static void bindDefault(Minecraft mc) {
        SelbeVoMod.OPEN_KEY.setKey(InputConstants.getKey(FirstStart.DEFAULT_HOTKEY));
        // resetMapping rebuilds the game's key lookup so the new key works at once, and save
        // writes it to the options file so it lasts past a restart.
        KeyMapping.resetMapping();
        mc.options.save();
        SelbeVoLog.add("deal hotkey: " + SelbeVoMod.OPEN_KEY.saveString());
    }

    /**
     * Reads the hotkey once a tick: in game through its binding, inside a chest menu (menus get no
     * key bindings) from the key itself. A press opens the newest deal not opened yet; holding it
     * in hold mode goes on through the best ones.
     */
    static void tick(Minecraft mc) {
        KeyMapping key = SelbeVoMod.OPEN_KEY;
        Screen screen = McCompat.screen(mc);
        boolean clicked = false;
        // A tap shorter than a tick only shows up as a click.
        while (screen == null && key.consumeClick()) clicked = true;
        // Inside a chest menu the raw key state is read; in any other screen, such as chat, down
        // stays false, so typing that letter there triggers nothing.
        boolean down = screen == null ? key.isDown()
                : screen instanceof ContainerScreen && McCompat.isDown(mc, KeyBindingHelper.getBoundKeyOf(key));
        // Example: a key held for three ticks gives down true, true, true against wasDown false,
        // true, true, so only the first tick is a press and the next two go to hold mode.
        boolean pressed = clicked || (down && !wasDown);
        wasDown = down;
        if (pressed) {
            SelbeVoHold.pressed();
            Flip f = FlipChat.nextToOpen(WINDOW_MS);
            if (f != null) {
                // Marked even without an auction id, so nextToOpen does not keep returning the
                // same deal.
                f.opened = true;
                if (f.auctionId != null) open(mc, f.auctionId);
            }
        } else if (down && SelbeVoHold.enabled()) {
            SelbeVoHold.held(mc);
        }
    }

    /**
     * Opens an auction with /viewauction and marks its deal opened, so the hotkey moves on. The
     * example deals' id "test" opens nothing.
     */
    static void open(Minecraft mc, String auctionId) {
        // The deal may be unknown, e.g. an id typed after /selbevo view; lastOpened then becomes
        // null and the command is still sent.
        Flip f = FlipChat.byAuctionId(auctionId);
        if (f != null) f.opened = true;
        lastOpened = f;
        lastOpenedAt = System.currentTimeMillis();
        // Sent only while a player is connected; without one the deal is still marked opened.
        if (!"test".equals(auctionId) && mc.player != null) mc.player.connection.sendCommand("viewauction " + auctionId);
    }
}
