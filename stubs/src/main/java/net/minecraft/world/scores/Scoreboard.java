/* Stand-in for the scoreboard (not the real game): one sidebar, each line a team prefix on an
   invisible owner, as servers draw their sidebars. */
package net.minecraft.world.scores;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class Scoreboard {
    private Objective sidebar;
    private final List<PlayerScoreEntry> entries = new ArrayList<>();
    private final Map<String, PlayerTeam> teams = new HashMap<>();

    /**
     * The slot is ignored and the sidebar always comes back, unlike Minecraft, which keeps one
     * objective per slot.
     */
    public Objective getDisplayObjective(DisplaySlot slot) { return sidebar; }

    public Collection<PlayerScoreEntry> listPlayerScores(Objective objective) {
        return objective == sidebar ? List.copyOf(entries) : List.of();
    }

    public PlayerTeam getPlayersTeam(String owner) { return teams.get(owner); }

    /** stand-in only: the sidebar shows these lines, top first; none removes it */
    public synchronized void setSidebar(List<String> lines) {
        entries.clear();
        teams.clear();
        sidebar = lines.isEmpty() ? null : new Objective();
        for (int i = 0; i < lines.size() && i < 16; i++) {
            String owner = ChatFormatting.values()[i].toString();
            entries.add(new PlayerScoreEntry(owner, lines.size() - i));
            teams.put(owner, new PlayerTeam(Component.literal(lines.get(i)), Component.empty()));
        }
    }
}
