/*
 * Sets a player's nametag prefix and suffix from their resolved profile by placing them in a team
 * on the server's main scoreboard. update does nothing when control.nametags is false, no profile
 * resolves, or both prefix and suffix are empty. Otherwise both are passed through placeholders
 * and then MiniMessage. Team names begin with the zero-padded priority followed by the player's
 * name. cleanup removes the name from every main-scoreboard team and unregisters teams left empty.
 */
package com.ixrorix.nametag;

import com.ixrorix.config.ConfigManager;
import com.ixrorix.placeholder.PlaceholderEngine;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class NametagEngine {
    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final PlaceholderEngine placeholders;
    private final MiniMessage mini = MiniMessage.miniMessage();

    public NametagEngine(JavaPlugin plugin, ConfigManager config, PlaceholderEngine placeholders) {
        this.plugin = plugin;
        this.config = config;
        this.placeholders = placeholders;
    }

    public void update(Player player) {
        if (!config.main().getBoolean("control.nametags", true)) return;
        
        String profileId = config.resolveProfile(player);
        if (profileId == null) return;
        
        FileConfiguration profile = config.profile(profileId);
        String prefix = profile.getString("nametag.prefix", "");
        String suffix = profile.getString("nametag.suffix", "");
        int priority = profile.getInt("nametag.priority", 100);
        
        if (prefix.isEmpty() && suffix.isEmpty()) return;
        
        applyNametag(player, prefix, suffix, priority);
    }

    private void applyNametag(Player player, String prefix, String suffix, int priority) {
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        // Priority 5 for "Steve" gives "005_Steve"; any name longer than 16 characters is cut to
        // 16.
        String teamName = String.format("%03d_%s", priority, player.getName());
        
        if (teamName.length() > 16) teamName = teamName.substring(0, 16);
        
        Team team = sb.getTeam(teamName);
        // An existing team is reused, so repeated updates only refresh its prefix and suffix.
        if (team == null) {
            team = sb.registerNewTeam(teamName);
        }
        
        // Placeholders are applied before MiniMessage parsing, so placeholder output may contain
        // MiniMessage tags.
        team.prefix(mini.deserialize(placeholders.apply(player, prefix)));
        team.suffix(mini.deserialize(placeholders.apply(player, suffix)));
        
        if (!team.hasEntry(player.getName())) {
            team.addEntry(player.getName());
        }
    }

    public void cleanup(Player player) {
        Scoreboard sb = Bukkit.getScoreboardManager().getMainScoreboard();
        // Every team is scanned because the team name depends on the priority at the time of
        // update, so it cannot be rebuilt reliably here.
        for (Team team : sb.getTeams()) {
            if (team.hasEntry(player.getName())) {
                team.removeEntry(player.getName());
                if (team.getEntries().isEmpty()) {
                    team.unregister();
                }
            }
        }
    }
}
