/*
 * Loads config.yml and every YAML file in the scoreboards, tabs and profiles folders, then decides
 * which profile, scoreboard and tab apply to a player. Each folder fills its own map, keyed by
 * file name without extension. ensureDefaults copies bundled files only when they are absent, then
 * calls reload, which rebuilds the three maps; lookups see only files present at the last reload.
 * Profiles are resolved in this order: a per-player choice, a global override, permission
 * conditions, then world mapping. resolveBoard and resolveTab build on that result and fall back
 * to settings in config.yml. Setters write config.yml at once through saveMain.
 */
package com.ixrorix.config;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigManager {
    private final JavaPlugin plugin;
    /**
     * Keyed by file name minus ".yml" and cleared and refilled on every reload, so a
     * FileConfiguration obtained earlier may no longer be the one stored here.
     */
    private final Map<String, FileConfiguration> boards = new HashMap<>();
    private final Map<String, FileConfiguration> tabs = new HashMap<>();
    private final Map<String, FileConfiguration> profiles = new HashMap<>();
    /**
     * Per-player profile choices, held only in memory by UUID; reload does not clear them, so
     * resolveProfile re-checks that a stored id still exists and is enabled.
     */
    private final Map<UUID, String> playerProfiles = new ConcurrentHashMap<>();

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void ensureDefaults() {
        saveIfMissing("scoreboards/default.yml");
        saveIfMissing("tabs/default.yml");
        saveIfMissing("profiles/default.yml");
        saveIfMissing("animations/README.yml");
        // Runs after copying so that newly written default files are loaded into the maps.
        reload();
    }

    private void saveIfMissing(String path) {
        File file = new File(plugin.getDataFolder(), path);
        // The existence check leaves files the user has edited untouched.
        if (!file.exists()) plugin.saveResource(path, false);
    }

    public void reload() {
        // config.yml is re-read first so that main() reflects edits on disk; the maps are cleared
        // before loading so that deleted files disappear.
        plugin.reloadConfig();
        boards.clear();
        tabs.clear();
        profiles.clear();
        loadDirectory("scoreboards", boards);
        loadDirectory("tabs", tabs);
        loadDirectory("profiles", profiles);
    }

    private void loadDirectory(String directoryName, Map<String, FileConfiguration> target) {
        File dir = new File(plugin.getDataFolder(), directoryName);
        // listFiles can still return null, for example when the path is not a readable directory,
        // which the next check handles by loading nothing.
        if (!dir.exists()) dir.mkdirs();
        File[] files = dir.listFiles((d, n) -> n.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null) return;
        for (File file : files) {
            String name = file.getName();
            // Drops the last four characters; the filter matched ".yml" case-insensitively, so
            // "Lobby.YML" gives the id "Lobby", and ids stay case-sensitive.
            String id = name.substring(0, name.length() - 4);
            target.put(id, YamlConfiguration.loadConfiguration(file));
        }
    }

    public FileConfiguration main() { return plugin.getConfig(); }
    public FileConfiguration board(String id) { return boards.get(id); }
    public FileConfiguration tab(String id) { return tabs.get(id); }
    public FileConfiguration profile(String id) { return profiles.get(id); }
    /**
     * Map.copyOf returns an unmodifiable snapshot, so callers cannot alter the internal maps and
     * do not see later reloads.
     */
    public Map<String, FileConfiguration> boards() { return Map.copyOf(boards); }
    public Map<String, FileConfiguration> tabs() { return Map.copyOf(tabs); }
    public Map<String, FileConfiguration> profiles() { return Map.copyOf(profiles); }

    /**
     * The null checks let callers pass getString results whose default is null.
     */
    public boolean hasBoard(String id) { return id != null && boards.containsKey(id); }
    public boolean hasTab(String id) { return id != null && tabs.containsKey(id); }
    public boolean hasProfile(String id) { return id != null && profiles.containsKey(id); }

    /**
     * Clears the profile-override flag so that the global active profile stops taking precedence
     * in resolveProfile; returns false without saving if the board is not loaded.
     */
    public boolean setDefaultBoard(String id) {
        if (!hasBoard(id)) return false;
        main().set("settings.default-board", id);
        main().set("settings.profile-override", false);
        saveMain();
        return true;
    }

    public boolean setDefaultTab(String id) {
        if (!hasTab(id)) return false;
        main().set("settings.default-tab", id);
        main().set("settings.profile-override", false);
        saveMain();
        return true;
    }

    /**
     * Rejects disabled profiles and profiles whose scoreboard or tab (each "default" if unset) is
     * not loaded. On success it also copies that board and tab into the defaults, so they remain
     * the defaults after the override is reset.
     */
    public boolean setActiveProfile(String id) {
        if (!hasProfile(id)) return false;
        FileConfiguration profile = profile(id);
        if (!profile.getBoolean("enabled", true)) return false;
        String board = profile.getString("scoreboard", "default");
        String tab = profile.getString("tab", "default");
        if (!hasBoard(board) || !hasTab(tab)) return false;
        main().set("settings.active-profile", id);
        main().set("settings.profile-override", true);
        main().set("settings.default-board", board);
        main().set("settings.default-tab", tab);
        saveMain();
        return true;
    }

    public void resetProfileOverride() {
        main().set("settings.profile-override", false);
        // The active profile returns to settings.default-profile, or "default" if that is unset;
        // with the override off, resolveProfile skips it.
        main().set("settings.active-profile", main().getString("settings.default-profile", "default"));
        saveMain();
    }

    /**
     * Returns the first enabled match from: the player's own choice, the override profile, the
     * permission-conditioned profile with the lowest priority, then world-profiles. Returns null
     * when none applies and world-profiles is off, or when the player is null and no override
     * matches.
     */
    public String resolveProfile(Player player) {
        String personal = player == null ? null : playerProfiles.get(player.getUniqueId());
        // Validated again here because profile files may have changed or been disabled since
        // setPlayerProfile accepted the id.
        if (personal != null && hasProfile(personal) && profile(personal).getBoolean("enabled", true)) return personal;
        boolean override = main().getBoolean("settings.profile-override", false);
        if (override) {
            String active = main().getString("settings.active-profile", "default");
            if (hasProfile(active) && profile(active).getBoolean("enabled", true)) return active;
        }
        // A candidate counts only if it is enabled, has a non-blank permission the player holds,
        // and its world (if set) matches case-insensitively. The lowest priority wins: with
        // matches at 10 and 50, 10 is chosen. Equal priorities keep whichever came first in the
        // map's iteration order.
        if (player != null && main().getBoolean("advanced-conditions.enabled", true)) {
            String selected = null;
            int bestPriority = Integer.MAX_VALUE;
            for (Map.Entry<String, FileConfiguration> entry : profiles.entrySet()) {
                FileConfiguration candidate = entry.getValue();
                String permission = candidate.getString("conditions.permission", "");
                if (permission.isBlank() || !player.hasPermission(permission) || !candidate.getBoolean("enabled", true)) continue;
                // conditions.priority falls back to the top-level priority key, then to 100.
                int priority = candidate.getInt("conditions.priority", candidate.getInt("priority", 100));
                String world = candidate.getString("conditions.world", "");
                if (!world.isBlank() && !world.equalsIgnoreCase(player.getWorld().getName())) continue;
                if (priority < bestPriority) {
                    selected = entry.getKey();
                    bestPriority = priority;
                }
            }
            if (selected != null) return selected;
        }
        // Once world-profiles is enabled, the result comes from here: the world's mapped profile,
        // then settings.default-profile, then "default", and null only if none is loaded and
        // enabled.
        if (main().getBoolean("world-profiles.enabled", false) && player != null) {
            String world = player.getWorld().getName();
            String id = main().getString("world-profiles.worlds." + world);
            if (id != null && hasProfile(id) && profile(id).getBoolean("enabled", true)) return id;
            String fallback = main().getString("settings.default-profile", "default");
            if (hasProfile(fallback) && profile(fallback).getBoolean("enabled", true)) return fallback;
            return hasProfile("default") && profile("default").getBoolean("enabled", true) ? "default" : null;
        }
        return null;
    }

    public String resolveBoard(Player player) {
        String profileId = resolveProfile(player);
        if (profileId != null) {
            FileConfiguration profile = profile(profileId);
            String id = profile.getString("scoreboard", null);
            if (hasBoard(id)) return id;
        }

        // board-by-world is consulted only when world-profiles is off and the profile gave no
        // loaded board.
        if (!main().getBoolean("world-profiles.enabled", false) && main().getBoolean("conditions.board-by-world.enabled", false) && player != null) {
            String world = player.getWorld().getName();
            String id = main().getString("conditions.board-by-world.worlds." + world);
            if (hasBoard(id)) return id;
        }
        // Returned as is, without a hasBoard check.
        return main().getString("settings.default-board", "default");
    }

    public String resolveTab(Player player) {
        String profileId = resolveProfile(player);
        if (profileId != null) {
            FileConfiguration profile = profile(profileId);
            String id = profile.getString("tab", null);
            if (hasTab(id)) return id;
        }
        return main().getString("settings.default-tab", "default");
    }

    /**
     * Reports the stored active profile whether or not the override is on, falling back to
     * default-profile and then "default".
     */
    public String currentGlobalProfile() { return main().getString("settings.active-profile", main().getString("settings.default-profile", "default")); }
    public boolean isProfileOverride() { return main().getBoolean("settings.profile-override", false); }

    /**
     * Unlike setActiveProfile, the profile must name both scoreboard and tab explicitly: a missing
     * key yields null, which fails hasBoard or hasTab. Nothing is written to config.yml.
     */
    public boolean setPlayerProfile(Player player, String id) {
        if (player == null || !hasProfile(id)) return false;
        FileConfiguration selected = profile(id);
        String board = selected.getString("scoreboard", null);
        String tab = selected.getString("tab", null);
        if (!selected.getBoolean("enabled", true) || !hasBoard(board) || !hasTab(tab)) return false;
        playerProfiles.put(player.getUniqueId(), id);
        return true;
    }

    public void clearPlayerProfile(Player player) {
        if (player != null) playerProfiles.remove(player.getUniqueId());
    }

    public String playerProfile(Player player) { return player == null ? null : playerProfiles.get(player.getUniqueId()); }

    public void setEnabled(boolean enabled) { main().set("settings.enabled", enabled); saveMain(); }
    /**
     * Any save exception is logged and swallowed, so the setters still complete and return true
     * when the write fails.
     */
    private void saveMain() { try { plugin.saveConfig(); } catch (Exception ex) { plugin.getLogger().warning("Could not save config.yml: " + ex.getMessage()); } }

    public boolean worldAllowed(String worldName) {
        // The mode is lower-cased, but world names are matched case-sensitively against the list.
        // An unknown mode logs a warning on every call and allows the world.
        String mode = main().getString("world-control.mode", "none").toLowerCase(Locale.ROOT);
        List<String> worlds = main().getStringList("world-control.worlds");
        return switch (mode) {
            case "whitelist" -> worlds.contains(worldName);
            case "blacklist" -> !worlds.contains(worldName);
            case "none", "" -> true;
            default -> {
                plugin.getLogger().warning("Unknown world-control.mode '" + mode + "'. Falling back to none.");
                yield true;
            }
        };
    }
}
