/* Stand-in for Fabric's incoming chat event (not the real library): game (system) messages. */
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;

public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = new Event<>(ls -> (message, overlay) -> {
        for (Game l : ls) l.onReceiveGameMessage(message, overlay);
    });

    private ClientReceiveMessageEvents() {}

    public interface Game { void onReceiveGameMessage(Component message, boolean overlay); }
}
