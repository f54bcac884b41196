package com.ixrorix.placeholder;

import com.ixrorix.IxroRix;

import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Fills a text for one player before MiniMessage parses it: <if:...> scripts first, then
 * <icon:...> tags, then the built-in %placeholders%. What it puts in may carry tags.
 */
public final class PlaceholderEngine {
    private final IxroRix plugin;

    public PlaceholderEngine(IxroRix plugin) {
        this.plugin = plugin;
    }

    public String apply(Player player, String text) {
        // The script and icon engines are built after this one, so they are looked up on each call.
        String filled = plugin.getIcons().process(player, plugin.getScripts().process(player, text));
        // TPS is capped at 20, as everywhere else in the plugin.
        return filled
                .replace("%player%", player.getName())
                .replace("%world%", player.getWorld().getName())
                .replace("%online%", String.valueOf(Bukkit.getOnlinePlayers().size()))
                .replace("%health%", String.format(Locale.US, "%.1f", player.getHealth()))
                .replace("%max_health%", String.format(Locale.US, "%.1f", player.getMaxHealth()))
                .replace("%level%", String.valueOf(player.getLevel()))
                .replace("%gamemode%", String.valueOf(player.getGameMode()))
                .replace("%tps%", String.format(Locale.US, "%.2f", Math.min(20.0D, Bukkit.getTPS()[0])));
    }
}
