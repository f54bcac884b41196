/*
 * Keeps each online player's tab list in step with config on a repeating main-thread task. It
 * sends a header, a footer and per-target list names and ordering, and also triggers the plugin's
 * nametag, boss bar and action bar refreshes. Rendered components are turned into strings and
 * cached per UUID, so packets go out only when content changes. hide resets a player to plain
 * values and drops their cache entries. start must cancel any previous task before scheduling a
 * new one, and reloadRuntime clears the caches so the next pass resends everything.
 */
package com.ixrorix.tab;

import com.ixrorix.IxroRix;
import com.ixrorix.animation.AnimationEngine;
import com.ixrorix.config.ConfigManager;
import com.ixrorix.placeholder.PlaceholderEngine;
import com.ixrorix.team.TeamEngine;
import com.ixrorix.util.ToggleStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class TabEngine implements Listener {
    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final PlaceholderEngine placeholders;
    private final AnimationEngine animations;
    private final TeamEngine teams;
    private final ToggleStore toggles;
    /**
     * Caches keyed by viewer UUID hold the string form of the last header and footer that were
     * sent.
     */
    private final Map<UUID, String> lastHeader = new HashMap<>();
    private final Map<UUID, String> lastFooter = new HashMap<>();
    /**
     * Keyed by target UUID, holding the string form of the last list name set on that player.
     */
    private final Map<UUID, String> lastNames = new HashMap<>();
    /**
     * -1 means no task is scheduled.
     */
    private int taskId = -1;

    public TabEngine(JavaPlugin plugin, ConfigManager config, PlaceholderEngine placeholders, AnimationEngine animations, TeamEngine teams, ToggleStore toggles) {
        this.plugin = plugin;
        this.config = config;
        this.placeholders = placeholders;
        this.animations = animations;
        this.teams = teams;
        this.toggles = toggles;
    }

    public void start() {
        stopTask();
        if (!config.main().getBoolean("settings.enabled", true) || !config.main().getBoolean("tab.enabled", true) || !config.main().getBoolean("control.tab", true)) return;
        // The tab-specific interval falls back to the general interval and then to 10 ticks, and
        // is clamped to at least 1, so a configured 0 becomes 1.
        int interval = Math.max(1, config.main().getInt("settings.tab-update-interval-ticks", config.main().getInt("settings.update-interval-ticks", 10)));
        // The first run happens after one tick and later runs every interval ticks. The id is kept
        // so stopTask can cancel the task.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, this::updateAll, 1L, interval);
    }

    /**
     * Clearing the caches first makes the next update resend even unchanged content, for example
     * after a config change.
     */
    public void reloadRuntime() {
        lastHeader.clear();
        lastFooter.clear();
        lastNames.clear();
        start();
        if (config.main().getBoolean("settings.enabled", true)) updateAll();
        else hideAll();
    }

    public void shutdown() {
        stopTask();
        lastHeader.clear();
        lastFooter.clear();
        lastNames.clear();
    }

    private void stopTask() {
        if (taskId != -1) Bukkit.getScheduler().cancelTask(taskId);
        taskId = -1;
    }

    public void updateAll() {
        if (!config.main().getBoolean("settings.enabled", true) || !config.main().getBoolean("tab.enabled", true) || !config.main().getBoolean("control.tab", true)) return;
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (toggles.isHidden(viewer.getUniqueId())) hide(viewer);
            else {
                update(viewer);
            }
        }
    }

    public void update(Player viewer) {
        // The other displays refresh before the tab checks below, so they still update when the
        // tab itself is hidden for this viewer.
        if (plugin instanceof IxroRix sb) {
            sb.getNametags().update(viewer);
            sb.getBossBars().update(viewer);
            sb.getActionBars().update(viewer);
        }
        if (toggles.isHidden(viewer.getUniqueId()) || !config.main().getBoolean("settings.enabled", true) || !config.main().getBoolean("tab.enabled", true) || !config.main().getBoolean("control.tab", true) || !config.worldAllowed(viewer.getWorld().getName())) {
            hide(viewer);
            return;
        }

        FileConfiguration file = resolveTab(viewer);
        // resolveTab can still return null when even the "default" tab is missing.
        if (file == null || !file.getBoolean("enabled", true)) {
            hide(viewer);
            return;
        }
        List<String> header = file.getStringList("header.lines");
        List<String> footer = file.getStringList("footer.lines");
        Component h = renderSection(viewer, file, "header", header);
        Component f = renderSection(viewer, file, "footer", footer);
        UUID id = viewer.getUniqueId();
        // A component's toString serves as a cheap equality signature for the change check.
        String hs = h.toString();
        String fs = f.toString();
        // Only resend header/footer when their content changed.
        if (!hs.equals(lastHeader.get(id)) || !fs.equals(lastFooter.get(id))) {
            viewer.sendPlayerListHeaderAndFooter(h, f);
            lastHeader.put(id, hs);
            lastFooter.put(id, fs);
        }
        if (!file.getBoolean("player-list.enabled", true)) return;
        String format = file.getString("player-list.format", "<white>%player%");
        // Sorting settings under "sorting" take precedence, with the "order" keys as fallback.
        boolean sortEnabled = file.getBoolean("player-list.sorting.enabled", file.getBoolean("player-list.order.enabled", true));
        List<String> groups = file.getStringList("player-list.sorting.groups");
        if (groups.isEmpty()) groups = file.getStringList("player-list.order.groups");

        // List name and order are set on each target, not per viewer. The name cache is keyed by
        // target, so later viewers in the same pass skip names that have not changed. Toggled
        // players and those in disallowed worlds keep the plain name that hide gave them.
        for (Player target : Bukkit.getOnlinePlayers()) {
            if (toggles.isHidden(target.getUniqueId()) || !config.worldAllowed(target.getWorld().getName())) continue;
            Component rendered = animations.render(target, placeholders.apply(target, format), "", 1);
            String signature = rendered.toString();
            if (!signature.equals(lastNames.get(target.getUniqueId()))) {
                target.playerListName(rendered);
                lastNames.put(target.getUniqueId(), signature);
            }
            // Order is set on every pass regardless of the name cache. With groups [vip, staff], a
            // target holding only staff gets 20. No match, or sorting disabled, gives 1000.
            target.setPlayerListOrder(sortEnabled ? order(target, groups) : 1000);
        }
    }

    /**
     * Resets header/footer to empty, list name to the plain name and order to 0, and drops the
     * caches so a later update resends in full. Nametags and boss bars are cleared only for a
     * toggled player or when IxroRix is off for everyone.
     */
    public void hide(Player player) {
        player.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
        player.playerListName(Component.text(player.getName()));
        player.setPlayerListOrder(0);
        if (plugin instanceof IxroRix sb && (toggles.isHidden(player.getUniqueId()) || !config.main().getBoolean("settings.enabled", true))) {
            sb.getNametags().cleanup(player);
            sb.getBossBars().hide(player);
        }
        lastHeader.remove(player.getUniqueId());
        lastFooter.remove(player.getUniqueId());
        lastNames.remove(player.getUniqueId());
    }

    public void hideAll() {
        for (Player player : Bukkit.getOnlinePlayers()) hide(player);
    }

    /**
     * At most one line, chosen by the animation "line" index, is rendered with the configured
     * animation type and speed. The other lines render plainly, and all lines are joined with
     * newlines. With three lines and line=1, index 1 is animated. An index of 5 is out of range,
     * so every line renders plainly, and an empty list yields an empty component.
     */
    private Component renderSection(Player player, FileConfiguration file, String section, List<String> lines) {
        List<Component> components = new ArrayList<>(lines.size());
        ConfigurationSection animation = file.getConfigurationSection(section + ".animation");
        int animatedLine = -1;
        Component animatedComponent = null;
        if (animation != null && animation.getBoolean("enabled", false)) {
            animatedLine = animation.getInt("line", -1);
            if (animatedLine >= 0 && animatedLine < lines.size()) {
                String source = lines.get(animatedLine);
                String type = animation.getString("type", "gradient");
                int speed = Math.max(1, animation.getInt("speed", 2));
                AnimationEngine.AnimationSettings settings = AnimationEngine.from(file, section + ".animation");
                animatedComponent = animations.render(player, source, type, speed, settings);
            }
        }
        for (int i = 0; i < lines.size(); i++) components.add(i == animatedLine && animatedComponent != null ? animatedComponent : animations.render(player, lines.get(i), "", 1));
        Component result = Component.empty();
        for (int i = 0; i < components.size(); i++) {
            if (i > 0) result = result.append(Component.newline());
            result = result.append(components.get(i));
        }
        return result;
    }

    /**
     * Falls back to the "default" tab when the resolved id has no file.
     */
    private FileConfiguration resolveTab(Player player) {
        String id = config.resolveTab(player);
        FileConfiguration file = config.tab(id);
        if (file != null) return file;
        return config.tab("default");
    }

    // Position of the first matching permission group, spaced by 10; unmatched players go last.
    private int order(Player player, List<String> groups) {
        // With groups [vip, staff], a player holding only staff stops at i=1 and gets 20.
        for (int i = 0; i < groups.size(); i++) {
            if (player.hasPermission(groups.get(i))) return (i + 1) * 10;
        }
        return 1000;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Runs on the next tick. updateAll refreshes every viewer, so the newcomer's list name is
        // also set for others.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (config.main().getBoolean("settings.enabled", true) && !toggles.isHidden(event.getPlayer().getUniqueId())) updateAll();
            else hide(event.getPlayer());
        });
    }

    @EventHandler
    public void onWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        // A world change can move the player into or out of an allowed world, so the full check in
        // update runs again.
        if (toggles.isHidden(player.getUniqueId())) hide(player);
        else update(player);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the entries makes a rejoining player receive everything anew.
        UUID id = event.getPlayer().getUniqueId();
        lastHeader.remove(id);
        lastFooter.remove(id);
        lastNames.remove(id);
    }
}
