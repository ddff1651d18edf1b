/* Stand-in for one scoreboard line (not the real game): owners starting with # are hidden. */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;

public record PlayerScoreEntry(String owner, int value) {
    public boolean isHidden() { return owner.startsWith("#"); }

    /**
     * Always the owner's own text: there is no display name to prefer, unlike Minecraft's entry.
     */
    public Component ownerName() { return Component.literal(owner); }
}
