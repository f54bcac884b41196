/*
 * Lists other enabled plugins whose lowercased names contain any of the known substrings, and
 * summarises them as a comma-joined list or "none". Because the match is on substrings, any plugin
 * name containing "scoreboard" or "tab" counts.
 */
package com.ixrorix.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConflictMonitor {
    private final JavaPlugin plugin;
    private final List<String> known = List.of("tab", "animatedtab", "scoreboard", "featherboard", "nametagedit", "deluxetags", "ajleaderboards");

    public ConflictMonitor(JavaPlugin plugin) { this.plugin = plugin; }

    public List<String> activeConflicts() {
        List<String> found = new ArrayList<>();
        for (Plugin pl : Bukkit.getPluginManager().getPlugins()) {
            // Skips disabled plugins and this plugin itself, whose own name could contain a listed
            // substring.
            if (!pl.isEnabled() || pl == plugin) continue;
            String name = pl.getName().toLowerCase(Locale.ROOT);
            if (known.stream().anyMatch(name::contains)) found.add(pl.getName());
        }
        return found;
    }

    public String summary() {
        List<String> c = activeConflicts();
        return c.isEmpty() ? "none" : String.join(", ", c);
    }
}
