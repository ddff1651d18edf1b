/* Stand-in for Fabric's screen events (not the real library): after a screen's init, and after
   a screen's foreground was drawn (listeners per screen, dropped at each init). */
package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

public final class ScreenEvents {
    public static final Event<AfterInit> AFTER_INIT = new Event<>(ls -> (mc, screen, w, h) -> {
        for (AfterInit l : ls) l.afterInit(mc, screen, w, h);
    });

    private ScreenEvents() {}

    public interface AfterInit { void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight); }

    public interface AfterForeground {
        void afterForeground(Screen screen, GuiGraphicsExtractor g, int mouseX, int mouseY, float delta);
    }

    public static Event<AfterForeground> afterForeground(Screen screen) { return screen.afterForeground; }

    /** stand-in only: a fresh per-screen event */
    public static Event<AfterForeground> afterForegroundEvent() {
        return new Event<>(ls -> (s, g, x, y, d) -> {
            for (AfterForeground l : ls) l.afterForeground(s, g, x, y, d);
        });
    }
}
