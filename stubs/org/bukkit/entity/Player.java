// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity {
    UUID getUniqueId();
    World getWorld();
    double getHealth();
    double getMaxHealth();
    int getLevel();
    GameMode getGameMode();
    Scoreboard getScoreboard();
    void setScoreboard(Scoreboard scoreboard);
    void playerListName(Component name);
    void setPlayerListOrder(int order);
}
