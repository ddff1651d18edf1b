/* Stand-in for Fabric's outgoing command event (not the real library): a listener that returns
   false keeps the command from the server. */
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(ls -> command -> {
        for (AllowCommand l : ls) if (!l.allowSendCommandMessage(command)) return false;
        return true;
    });

    private ClientSendMessageEvents() {}

    public interface AllowCommand { boolean allowSendCommandMessage(String command); }
}
