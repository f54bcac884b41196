/*
 * Builds per-scoreboard teams from the configured nametag groups and places each online player
 * into the team of their best-matching group, so the team prefix and suffix show around their
 * name. Groups are reread from config on every apply. Team prefixes and suffixes are parsed with
 * MiniMessage, and a fallback "player" group is always present. Joins and reloads apply to every
 * online viewer, while world changes apply only to the moving player.
 */
package com.ixrorix.team;

import com.ixrorix.animation.AnimationEngine;
import com.ixrorix.config.ConfigManager;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public final class TeamEngine implements Listener {
    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final AnimationEngine animations;
    private final MiniMessage mini = MiniMessage.miniMessage();

    public TeamEngine(JavaPlugin plugin, ConfigManager config, AnimationEngine animations) {
        this.plugin = plugin;
        this.config = config;
        this.animations = animations;
    }

    public void apply(Player viewer) {
        if (!config.main().getBoolean("teams.enabled", true) || !config.main().getBoolean("teams.nametags.enabled", true)) return;
        // Teams live on the viewer's current scoreboard, so viewers sharing one scoreboard share
        // these teams.
        Scoreboard board = viewer.getScoreboard();
        Map<String, Group> groups = loadGroups();
        for (Map.Entry<String, Group> entry : groups.entrySet()) {
            // Team names are "sb_" plus the group key, so keys longer than 13 characters are cut.
            String teamName = safeTeamName("sb_" + entry.getKey());
            Team team = board.getTeam(teamName);
            if (team == null) team = board.registerNewTeam(teamName);
            team.prefix(mini.deserialize(entry.getValue().prefix));
            team.suffix(mini.deserialize(entry.getValue().suffix));
            // Every online player is removed from each group team before reassignment, so
            // memberships from an earlier pass or an old priority do not linger.
            for (Player player : plugin.getServer().getOnlinePlayers()) team.removeEntry(player.getName());
        }
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            Group group = bestGroup(player, groups);
            if (group == null) continue;
            Team team = board.getTeam(safeTeamName("sb_" + group.name));
            if (team != null) team.addEntry(player.getName());
        }
    }

    public void reloadRuntime() {
        for (Player viewer : plugin.getServer().getOnlinePlayers()) apply(viewer);
    }

    /**
     * A group without a permission is open to everyone, and an unset priority defaults to 99. A
     * catch-all "player" group with priority 999 and no permission is added unless config defines
     * one.
     */
    private Map<String, Group> loadGroups() {
        Map<String, Group> out = new HashMap<>();
        ConfigurationSection sec = config.main().getConfigurationSection("teams.nametags.groups");
        if (sec == null) return out;
        for (String name : sec.getKeys(false)) {
            String base = "teams.nametags.groups." + name;
            out.put(name, new Group(
                    name,
                    config.main().getString(base + ".permission", ""),
                    config.main().getInt(base + ".priority", 99),
                    config.main().getString(base + ".prefix", ""),
                    config.main().getString(base + ".suffix", "")
            ));
        }
        if (!out.containsKey("player")) out.put("player", new Group("player", "", 999, "", ""));
        return out;
    }

    // Lowest priority value among the groups the player qualifies for.
    private Group bestGroup(Player player, Map<String, Group> groups) {
        // A blank permission passes the filter for every player. A player holding the permission
        // of "vip" at priority 10 gets vip over "player" at 999. If nothing passes, the "player"
        // group is used.
        return groups.values().stream()
                .filter(g -> g.permission.isBlank() || player.hasPermission(g.permission))
                .min(Comparator.comparingInt(g -> g.priority))
                .orElse(groups.get("player"));
    }

    // Team names are cut to 16 characters.
    private String safeTeamName(String input) {
        // For example, "sb_" followed by a 20-character key keeps only its first 16 characters.
        return input.length() > 16 ? input.substring(0, 16) : input;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Deferred to the next tick, and every viewer is re-applied so the newcomer gets the teams
        // and appears in them for others.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            for (Player viewer : plugin.getServer().getOnlinePlayers()) apply(viewer);
        });
    }

    @EventHandler
    public void onWorld(PlayerChangedWorldEvent event) {
        // Only the moving player's scoreboard is rebuilt.
        apply(event.getPlayer());
    }

    /**
     * Lower priority values win in bestGroup, and prefix and suffix are MiniMessage strings.
     */
    private record Group(String name, String permission, int priority, String prefix, String suffix) {}
}
