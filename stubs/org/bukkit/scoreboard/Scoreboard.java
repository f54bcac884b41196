// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.scoreboard;

import java.util.Set;

import net.kyori.adventure.text.Component;

public interface Scoreboard {
    Objective registerNewObjective(String name, Criteria criteria, Component displayName);
    Team getTeam(String name);
    Team registerNewTeam(String name);
    /**
     * A copy, so teams can be unregistered while iterating.
     */
    Set<Team> getTeams();
}
