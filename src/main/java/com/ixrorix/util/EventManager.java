/*
 * Re-renders a player's scoreboard, tab list and nametags when their level, experience or game
 * mode changes or they teleport, unless settings.event-driven is false. Handlers run at MONITOR
 * priority and skip cancelled events, so they act only after other listeners have settled the
 * outcome. Everything is reached through the IxroRix plugin's accessors.
 */
package com.ixrorix.util;

import com.ixrorix.IxroRix;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public final class EventManager implements Listener {
    private final IxroRix plugin;
    public EventManager(IxroRix plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLevel(PlayerLevelChangeEvent event) { triggerUpdate(event.getPlayer()); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExp(PlayerExpChangeEvent event) { triggerUpdate(event.getPlayer()); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) { triggerUpdate(event.getPlayer()); }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onGameMode(PlayerGameModeChangeEvent event) { triggerUpdate(event.getPlayer()); }

    /**
     * Scoreboard, tab and nametags update in that order; the scoreboard update also removes the
     * board when the player's world is not allowed.
     */
    private void triggerUpdate(Player player) {
        if (!plugin.getConfigManager().main().getBoolean("settings.event-driven", true)) return;
        plugin.getScoreboards().update(player);
        plugin.getTab().update(player);
        plugin.getNametags().update(player);
    }
}
