/* Stand-in for Fabric's client tick event (not the real library). */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(ls -> mc -> {
        for (EndTick l : ls) l.onEndTick(mc);
    });

    private ClientTickEvents() {}

    public interface EndTick { void onEndTick(Minecraft client); }
}
