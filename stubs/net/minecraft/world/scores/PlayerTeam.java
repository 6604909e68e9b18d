// Stand-in for the host's PlayerTeam: its colour and its players' prefix.
package net.minecraft.world.scores;

import java.util.Optional;

import net.minecraft.network.chat.Component;

/**
 * Setters here only store the value; the real PlayerTeam also tells its scoreboard that the team
 * changed.
 */
public class PlayerTeam {
    private Optional<TeamColor> color = Optional.empty();
    private Component playerPrefix = Component.literal("");

    public Optional<TeamColor> getColor() {
        return color;
    }

    public void setColor(Optional<TeamColor> color) {
        this.color = color;
    }

    public Component getPlayerPrefix() {
        return playerPrefix;
    }

    public void setPlayerPrefix(Component playerPrefix) {
        this.playerPrefix = playerPrefix;
    }
}
