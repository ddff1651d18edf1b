/*
 * Collects deals and turns them into one screen title per tick. show() only records the deal with
 * its time and marks a change. tick() drops entries older than the window, picks the most
 * profitable of the rest, and sets title, subtitle and times through McCompat. Both methods are
 * synchronized on the class, so the list and the flag change together.
 */
package net.selbevo.mod;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The screen alert: a big "DEAL +24.5M" title with the item and the deal hotkey below. Deals that
 * come while a title is up share it: the best one shows, with "+N more".
 */
final class SelbeVoAlert {

    /** Title times in ticks. */
    private static final int FADE_IN = 5, STAY = 50, FADE_OUT = 10;
    /** Deals alerted within this time share one title. */
    static final long WINDOW_MS = (FADE_IN + STAY) * 50L;

    private record Alert(Flip flip, long profit, long at) {}

    private static final List<Alert> RECENT = new ArrayList<>();
    /** A deal came since the title was last set. */
    private static boolean changed;

    private SelbeVoAlert() {}

    /** Queues a deal for the title; the next tick shows it. */
    static synchronized void show(Flip flip, SelbeVoConfig cfg, long profit) {
        RECENT.add(new Alert(flip, profit, System.currentTimeMillis()));
        changed = true;
    }

    /** Once a tick, so deals of the same tick make one title. */
    static synchronized void tick(Minecraft mc) {
        long now = System.currentTimeMillis();
        RECENT.removeIf(a -> now - a.at() > WINDOW_MS);
        // When titles are not ready the flag stays set, so the deal still shows on a later tick
        // while it is inside the window.
        if (!changed || RECENT.isEmpty() || !McCompat.titlesReady(mc)) return;
        changed = false;
        Alert best = RECENT.get(0);
        // Strictly greater keeps the earliest deal on ties.
        for (Alert a : RECENT) if (a.profit() > best.profit()) best = a;
        SelbeVoConfig cfg = SelbeVoMod.CONFIG;
        ChatFormatting color = FlipChat.ruleColor(cfg, best.profit(), FlipChat.pctOf(best.flip(), best.profit()));
        MutableComponent sub = Component.empty().append(FlipChat.title(best.flip()));
        if (RECENT.size() > 1) {
            // Three deals in the window show the best one with " +2 more".
            sub.append(Component.literal(" +" + (RECENT.size() - 1) + " more").withStyle(ChatFormatting.YELLOW));
        }
        KeyMapping key = SelbeVoMod.OPEN_KEY;
        // The hotkey hint is left out when the mapping is missing or unbound.
        if (key != null && !key.isUnbound()) {
            sub.append(Component.literal(" \u00b7 ").withStyle(ChatFormatting.GRAY))
                    .append(key.getTranslatedKeyMessage().copy().withStyle(ChatFormatting.YELLOW))
                    .append(Component.literal(" opens it").withStyle(ChatFormatting.GRAY));
        }
        McCompat.setTitleTimes(mc, FADE_IN, STAY, FADE_OUT);
        McCompat.setTitle(mc, Component.literal("DEAL " + FlipChat.signed(best.profit()))
                .withStyle(color, ChatFormatting.BOLD));
        McCompat.setSubtitle(mc, sub);
    }
}
