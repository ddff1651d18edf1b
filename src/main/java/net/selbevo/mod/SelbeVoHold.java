/*
 * Drives hold mode. SelbeVoHotkey.tick calls pressed on a fresh press and held on every later tick
 * while the key stays down. pressed arms a one-step timer. At most once a step, held then picks
 * the most profitable deal from the recent window that is not opened, not locked and has an id. It
 * opens that deal through SelbeVoHotkey.open, which marks it opened so it is not chosen again. The
 * timer and the remembered screen are shared by both calls, and held may step early when a newly
 * opened auction shows a buy lock.
 */
package net.selbevo.mod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

/** Hold mode: best deals in a row while the hotkey is held, skipping opened and locked ones. */
final class SelbeVoHold {

    /** Time between two deals while held, so each auction menu has time to open and be judged. */
    static final long STEP_MS = 1_000L;

    /**
     * Earliest time, in epoch milliseconds, for the next step; pushed a full step ahead by each
     * press, each step and each tick spent on a confirm menu.
     */
    private static long nextAt;
    /** The menu that was open at the last step; its buy lock was already acted on. */
    private static Screen stepScreen;

    private SelbeVoHold() {}

    static boolean enabled() {
        return SelbeVoMod.CONFIG.hold;
    }

    /** A new press: it opened the newest deal, so the first step while held waits a full step. */
    static void pressed() {
        nextAt = System.currentTimeMillis() + STEP_MS;
        stepScreen = null;
    }

    /**
     * The hotkey is still held: every step, the best deal of the window that is not opened and not
     * locked. A sold deal was opened and so is passed over. Waits while a purchase or bid is being
     * confirmed, and moves on at once when the auction it opened shows a buy lock.
     */
    static void held(Minecraft mc) {
        long now = System.currentTimeMillis();
        Screen s = McCompat.screen(mc);
        // Checked before the timer, so while a confirm menu is open nothing opens and the wait
        // restarts every tick; the next deal comes one full step after the menu closes.
        if (s != null && AhSensor.auctionConfirmTitle(s.getTitle().getString())) {
            nextAt = now + STEP_MS; // the player is buying: the menu stays
            return;
        }
        // Steps early only when the screen differs from the one seen at the last step and shows a
        // buy lock; once a locked menu has triggered a step it becomes stepScreen, so the same
        // menu cannot trigger another early step.
        if (now < nextAt && (s == stepScreen || !buyLocked(s))) return;
        nextAt = now + STEP_MS;
        stepScreen = s;
        // The timer is already advanced here, so an empty window still waits a full step before it
        // is looked at again.
        if (!FlipChat.anyShownSince(SelbeVoHotkey.WINDOW_MS)) return;
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        Flip best = null;
        for (Flip f : FlipChat.shownSince(SelbeVoHotkey.WINDOW_MS)) {
            // Deals without an auction id cannot be opened, and every deal opened by a tap or an
            // earlier step is passed over.
            if (f.opened || f.locked(now) || f.auctionId == null) continue;
            // The comparison is strict, so among equal profits the first deal shownSince returns
            // is kept.
            if (best == null || FlipChat.profitOf(f, cfg) > FlipChat.profitOf(best, cfg)) best = f;
        }
        if (best != null) SelbeVoHotkey.open(mc, best.auctionId);
    }

    /** An open auction whose item says "Can buy in: ..." with time still to go. */
    private static boolean buyLocked(Screen s) {
        for (ItemStack stack : McCompat.menuItems(s)) {
            Long wait = stack.isEmpty() ? null : AhSensor.buyIn(McCompat.lore(stack));
            if (wait != null && wait > 0) return true;
        }
        return false;
    }
}
