/*
 * Feeds the shared AhSensor from the game thread. SelbeVoMod runs tick each client tick, and it
 * does nothing until serverOn has switched the sensor on. Then it passes the open chest menu's
 * title and items, or nulls when no permitted auction menu is open on the main server, and sends
 * whatever messages come back. chat reports the player's own new listing the same way. ended
 * switches the sensor off until the server turns it on again.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.item.ItemStack;

/**
 * The game side of the auction sensor: after the server switched it on, the auction menus seen on
 * the main server are read each tick, and what AhSensor makes of them goes up the socket.
 */
final class SelbeVoListings {

    /**
     * One sensor for the whole client, logging into the mod log.
     */
    private static final AhSensor SENSOR = new AhSensor(SelbeVoLog::add);

    private SelbeVoListings() {}

    static void serverOn() {
        SENSOR.serverOn();
    }

    /** The connection ended or changed: the sensor waits for the server to switch it on again. */
    static void ended(String why) {
        SENSOR.off(why);
    }

    static void tick(Minecraft mc) {
        if (!SENSOR.isOn()) return;
        Screen s = McCompat.screen(mc);
        // Only chest menus have their title read; any other screen counts as no auction menu.
        String title = s instanceof ContainerScreen ? AhSensor.plain(s.getTitle().getString()) : null;
        // Both the title and the server address must pass, so menus on other servers are never
        // read.
        boolean auction = title != null && AhSensor.titleAllowed(title)
                && AhSensor.hypixelMain(McCompat.serverAddress(mc));
        // No auction menu is passed as null, so listings that settled in the last one still go.
        List<AhSensor.Item> items = auction ? read(s) : null;
        // The sensor is called on every tick, auction menu or not, and each message it returns is
        // sent.
        send(SENSOR.menu(auction ? s : null, auction ? title : null, items, System.currentTimeMillis()));
    }

    /** "Auction started for ..." in chat: the player's own listing, reported by uuid. */
    static void chat(Minecraft mc, String text) {
        // Needs the self-listing text, a player and the main server; if any is missing nothing is
        // sent.
        if (!AhSensor.selfListing(text) || mc.player == null || !AhSensor.hypixelMain(McCompat.serverAddress(mc))) return;
        String message = SENSOR.self(mc.player.getUUID().toString(), System.currentTimeMillis());
        // A null answer from the sensor sends nothing.
        if (message != null) send(List.of(message));
    }

    private static List<AhSensor.Item> read(Screen s) {
        List<AhSensor.Item> out = new ArrayList<>();
        for (ItemStack stack : McCompat.menuItems(s)) {
            // Empty slots are skipped before any lore is read, and items that read returns null
            // for are left out.
            if (stack.isEmpty()) continue;
            AhSensor.Item it = AhSensor.read(McCompat.lore(stack), McCompat.skyblockId(stack),
                    McCompat.skyblockUuid(stack), stack.getCount());
            if (it != null) out.add(it);
        }
        return out;
    }

    private static void send(List<String> messages) {
        FlipsSocket s = SelbeVoMod.SOCKET;
        // With no socket yet the messages are dropped, not queued.
        if (s != null) for (String m : messages) s.send(m);
    }
}
