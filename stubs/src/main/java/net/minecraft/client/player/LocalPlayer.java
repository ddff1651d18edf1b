/* Stand-in for the player (not the real game): its uuid and its server connection. */
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientPacketListener;

public class LocalPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();
    /**
     * The same fixed uuid on every run.
     */
    private final UUID uuid = UUID.nameUUIDFromBytes("stand-in player".getBytes());

    public UUID getUUID() { return uuid; }
}
