/*
 * Feeds the game's view of the bazaar into one BazaarRecorder and pushes its batches to the
 * socket. Connection callbacks and chat lines pass straight through with the current time and, for
 * chat, the purse. tick() always runs the recorder's timers; only while it records does it watch
 * the open menu and flush to the socket. Menu content is debounced through the recorded, seen and
 * seenAt fields before it is handed on.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.world.item.ItemStack;

/**
 * The game side of the bazaar recorder: bazaar chat lines and menus go in, batches go up the
 * socket, and the socket's state switches it.
 */
final class SelbeVoBazaarRecorder {

    /**
     * A new random id is made each time the class loads, and the recorder also gets
     * SelbeVoLog::add.
     */
    private static final BazaarRecorder RECORDER = new BazaarRecorder(UUID.randomUUID().toString(), SelbeVoLog::add);

    /** The menu content last recorded, and the one being watched until it holds still. */
    private static String recorded, seen;
    private static long seenAt;

    private SelbeVoBazaarRecorder() {}

    static void serverOn() {
        RECORDER.serverOn();
    }

    static void connected() {
        RECORDER.connected(System.currentTimeMillis());
    }

    static void disconnected() {
        RECORDER.disconnected(System.currentTimeMillis());
    }

    static void stopped() {
        RECORDER.off("connection stopped");
    }

    static void chat(String text) {
        RECORDER.chat(text, System.currentTimeMillis(), SelbeVoPurse.get());
    }

    static void tick(Minecraft mc) {
        long now = System.currentTimeMillis();
        RECORDER.timers(now);
        if (!RECORDER.recording()) return;
        menu(McCompat.screen(mc), now);
        FlipsSocket s = SelbeVoMod.SOCKET;
        if (s != null) RECORDER.flush(now, s::send);
    }

    /**
     * A bazaar menu (its titles carry "Bazaar" or the "➜" path) is recorded once its content held
     * still for AhSensor.QUIET_MS, and again whenever it changes.
     */
    private static void menu(Screen screen, long now) {
        // Any other screen gives an empty title, which passes neither test below and clears both
        // keys, so reopening the same menu is recorded afresh.
        String title = screen instanceof ContainerScreen ? BazaarRecorder.plain(screen.getTitle().getString()) : "";
        if (!title.contains("Bazaar") && !title.contains("\u279c")) {
            seen = recorded = null;
            return;
        }
        List<Map<String, Object>> slots = slots(McCompat.menuItems(screen));
        // The key is the title plus the slot maps' text, so any change in a name, count or lore
        // line makes a new key.
        String key = title + slots;
        if (!key.equals(seen)) {
            seen = key;
            seenAt = now;
        } else if (!key.equals(recorded) && now - seenAt >= AhSensor.QUIET_MS) {
            recorded = key;
            RECORDER.menu(title, slots, now, SelbeVoPurse.get());
        }
    }

    private static List<Map<String, Object>> slots(List<ItemStack> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            ItemStack stack = items.get(i);
            // Empty slots are skipped, but each map keeps its real slot index.
            if (stack.isEmpty()) continue;
            List<String> lore = new ArrayList<>();
            for (String line : McCompat.lore(stack)) {
                // Lore is capped at LORE_LINES lines, each cut to LORE_LINE_MAX after plain()
                // strips it.
                if (lore.size() == BazaarRecorder.LORE_LINES) break;
                lore.add(BazaarRecorder.cut(BazaarRecorder.plain(line), BazaarRecorder.LORE_LINE_MAX));
            }
            Map<String, Object> slot = new LinkedHashMap<>();
            slot.put("slot", i);
            slot.put("id", McCompat.skyblockId(stack));
            slot.put("name", BazaarRecorder.cut(BazaarRecorder.plain(stack.getHoverName().getString()), BazaarRecorder.NAME_MAX));
            slot.put("count", stack.getCount());
            slot.put("lore", lore);
            out.add(slot);
        }
        return out;
    }
}
