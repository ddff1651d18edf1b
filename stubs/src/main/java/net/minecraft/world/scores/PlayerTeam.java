/* Stand-in for a scoreboard team (not the real game): the prefix and suffix around a line. */
package net.minecraft.world.scores;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam {
    private final Component prefix, suffix;

    public PlayerTeam(Component prefix, Component suffix) {
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public static MutableComponent formatNameForTeam(PlayerTeam team, Component name) {
        if (team == null) return name.copy();
        // No team colour is ever applied, unlike Minecraft, which also styles the joined line in
        // the team's colour.
        return Component.empty().append(team.prefix).append(name).append(team.suffix);
    }
}
