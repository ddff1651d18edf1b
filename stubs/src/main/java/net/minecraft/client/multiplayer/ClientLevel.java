/* Stand-in for the world the player is in (not the real game): only its scoreboard. */
package net.minecraft.client.multiplayer;

import net.minecraft.world.scores.Scoreboard;

public class ClientLevel {
    private final Scoreboard scoreboard = new Scoreboard();

    public Scoreboard getScoreboard() { return scoreboard; }
}
