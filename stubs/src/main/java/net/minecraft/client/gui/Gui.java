/* Stand-in for the game's in-game overlay (not the real game): chat, the title overlay and the
   open screen. Chat from the server and from mods passes the mods' chat listeners first. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;

public class Gui {
    public final Hud hud = new Hud();
    /** stand-in only: the chat lines shown, oldest first */
    public final List<Component> messages = Collections.synchronizedList(new ArrayList<>());
    private final Minecraft mc;
    private final ChatListener chat = new ChatListener();

    public Gui(Minecraft mc) { this.mc = mc; }

    public Screen screen() { return mc.screen; }

    public ChatListener chatListener() { return chat; }

    public final class ChatListener {
        public void handleSystemMessage(Component message, boolean overlay) {
            // Only Fabric's GAME event fires here, so nothing can cancel or change the message;
            // Fabric runs ALLOW_GAME and MODIFY_GAME before it.
            ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, overlay);
            if (overlay) {
                mc.show("[actionbar] " + message.getString());
                return;
            }
            messages.add(message);
            StringBuilder sb = new StringBuilder("[chat] ").append(message.getString());
            if (message.getStyle().getHoverEvent() instanceof HoverEvent.ShowText t) {
                sb.append("\n    hover: ").append(t.value().getString().replace("\n", " | "));
            }
            ClickEvent click = message.getStyle().getClickEvent();
            if (click instanceof ClickEvent.RunCommand r) sb.append("\n    click: run ").append(r.command());
            if (click instanceof ClickEvent.CopyToClipboard c) sb.append("\n    click: copy ").append(c.value());
            mc.show(sb.toString());
        }
    }

    public final class Hud {
        /**
         * Ignored in this stub; in Minecraft these tick counts set how long titles fade in, stay
         * and fade out.
         */
        public void setTimes(int fadeIn, int stay, int fadeOut) {}

        public void setTitle(Component title) { mc.show("[title] " + title.getString()); }

        public void setSubtitle(Component subtitle) { mc.show("[subtitle] " + subtitle.getString()); }
    }
}
