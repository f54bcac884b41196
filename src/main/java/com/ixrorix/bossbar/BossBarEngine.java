/*
 * Keeps one Adventure boss bar per player UUID and refreshes it from the player's resolved config
 * profile. update reads text, progress, color and overlay, then reuses or creates the player's bar
 * and shows it. If the player has no profile, or the profile leaves the bar disabled, update calls
 * hide instead. hide and hideAll remove entries from the shared map and hide bars from online
 * players.
 */
package com.ixrorix.bossbar;

import com.ixrorix.config.ConfigManager;
import com.ixrorix.placeholder.PlaceholderEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class BossBarEngine {

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final PlaceholderEngine placeholders;
    private final MiniMessage mini = MiniMessage.miniMessage();
    private final Map<UUID, BossBar> activeBars = new HashMap<>();

    public BossBarEngine(JavaPlugin plugin, ConfigManager config, PlaceholderEngine placeholders) {
        this.plugin = plugin;
        this.config = config;
        this.placeholders = placeholders;
    }

    public void update(Player player) {
        String profileId = config.resolveProfile(player);
        if (profileId == null) { hide(player); return; }

        FileConfiguration profile = config.profile(profileId);

        if (!profile.getBoolean("bossbar.enabled", false)) {
            hide(player);
            return;
        }

        String text = profile.getString("bossbar.text", "");
        float progress = (float) profile.getDouble("bossbar.progress", 1.0);
        // valueOf throws IllegalArgumentException for an unknown name; uppercasing lets a value
        // such as "red" match RED.
        BossBar.Color color = BossBar.Color.valueOf(profile.getString("bossbar.color", "BLUE").toUpperCase());
        BossBar.Overlay overlay = BossBar.Overlay.valueOf(profile.getString("bossbar.overlay", "PROGRESS").toUpperCase());

        // The bar is created once per player and changed in place afterwards, so repeated updates
        // modify the bar already shown instead of stacking new ones.
        BossBar bar = activeBars.computeIfAbsent(player.getUniqueId(),
                k -> BossBar.bossBar(mini.deserialize(""), 1f, BossBar.Color.BLUE, BossBar.Overlay.PROGRESS));

        // Placeholders are substituted before MiniMessage parsing, so substituted values can
        // themselves contain tags.
        bar.name(mini.deserialize(placeholders.apply(player, text)));
        bar.progress(progress);
        bar.color(color);
        bar.overlay(overlay);

        player.showBossBar(bar);
    }

    public void hide(Player player) {
        BossBar bar = activeBars.remove(player.getUniqueId());
        if (bar != null) player.hideBossBar(bar);
    }

    public void hideAll() {
        // Iterate over a copy, since hide() removes entries from the map
        new ArrayList<>(activeBars.keySet()).forEach(uuid -> {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) hide(p);
        });
        // Clearing also drops entries for offline players, whom Bukkit.getPlayer returns as null
        // and hide never reaches.
        activeBars.clear();
    }
}
