/* Stand-in for the connection to the game server (not the real game): a command passes the
   mods' command listeners, then is shown as sent. */
package net.minecraft.client.multiplayer;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;

public class ClientPacketListener {
    public void sendCommand(String command) {
        if (ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) {
            Minecraft.getInstance().show("[to server] /" + command);
        }
    }

    /**
     * No Fabric chat events fire here, unlike the game.
     */
    public void sendChat(String message) {
        Minecraft.getInstance().show("[to server] chat: " + message);
    }
}
