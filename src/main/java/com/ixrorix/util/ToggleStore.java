/*
 * Keeps the set of player UUIDs who hid their display, persisted as a sorted string list under
 * hidden-players in data.yml in the data folder. The constructor loads the file, and toggle flips
 * a player's state and saves at once.
 */
package com.ixrorix.util;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ToggleStore {
    private final JavaPlugin plugin;
    private final File file;
    private final Set<UUID> hidden = new HashSet<>();

    public ToggleStore(JavaPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
        reload();
    }

    public void reload() {
        hidden.clear();
        if (!file.exists()) return;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        for (String raw : yml.getStringList("hidden-players")) {
            // Malformed entries are skipped silently, so one bad line does not stop the rest from
            // loading.
            try { hidden.add(UUID.fromString(raw)); } catch (IllegalArgumentException ignored) {}
        }
    }

    public void save() {
        YamlConfiguration yml = new YamlConfiguration();
        // Sorting keeps the file order stable across saves.
        yml.set("hidden-players", hidden.stream().map(UUID::toString).sorted().toList());
        // A failed save is only logged; the in-memory set keeps the change.
        try { yml.save(file); } catch (IOException ex) { plugin.getLogger().warning("Could not save data.yml: " + ex.getMessage()); }
    }

    public boolean isHidden(UUID uuid) { return hidden.contains(uuid); }
    /**
     * Returns the new visibility: true when the player was hidden and is now shown.
     */
    public boolean toggle(UUID uuid) {
        boolean visible;
        if (hidden.contains(uuid)) { hidden.remove(uuid); visible = true; }
        else { hidden.add(uuid); visible = false; }
        save();
        return visible;
    }
    public int hiddenCount() { return hidden.size(); }
}
