/*
 * Keeps a per-player sidebar scoreboard built from config: an animated title plus a list of lines.
 * A repeating sync task fires every tick but only renders on ticks divisible by effectiveInterval,
 * which grows when TPS drops or many players are online. Join, world-change and quit events, plus
 * reloadRuntime and shutdown, create, refresh or discard sessions. Each BoardSession owns a
 * private Scoreboard, its sidebar objective, stable entry keys and the last rendered text of each
 * line, stored in a map keyed by player UUID. start must run before periodic updates happen, while
 * show and update render at once.
 */
package com.ixrorix.ui;

import com.ixrorix.animation.AnimationEngine;
import com.ixrorix.config.ConfigManager;
import com.ixrorix.placeholder.PlaceholderEngine;
import com.ixrorix.team.TeamEngine;
import com.ixrorix.util.ToggleStore;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

public final class ScoreboardEngine implements Listener {
    private final JavaPlugin plugin;
    private final ConfigManager config;
    private final PlaceholderEngine placeholders;
    private final AnimationEngine animations;
    private final ToggleStore toggles;
    private final TeamEngine teams;
    /**
     * One session per player UUID; an entry is removed and disposed on quit, hideForToggle,
     * hideForWorld or shutdown.
     */
    private final Map<UUID, BoardSession> sessions = new HashMap<>();
    /**
     * Scheduler id of the repeating render task, or -1 when none is running.
     */
    private int taskId = -1;

    public ScoreboardEngine(JavaPlugin plugin, ConfigManager config, PlaceholderEngine placeholders, AnimationEngine animations, ToggleStore toggles, TeamEngine teams) {
        this.plugin = plugin;
        this.config = config;
        this.placeholders = placeholders;
        this.animations = animations;
        this.toggles = toggles;
        this.teams = teams;
    }

    /**
     * Cancels any running task first, so repeated calls (reloadRuntime makes one) never leave two
     * loops. The period is 1 tick and throttling happens inside through the tick modulo, so a
     * changed interval applies without rescheduling; with interval 10 it renders on ticks 0, 10,
     * 20 and so on.
     */
    public void start() {
        stopTask();
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            if (!config.main().getBoolean("settings.enabled", true) || !config.main().getBoolean("control.scoreboard", true)) return;
            if (Bukkit.getCurrentTick() % effectiveInterval() != 0) return;
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Hidden, unpermitted and disallowed-world players are skipped, but only the
                // disallowed-world case tears the board down.
                if (toggles.isHidden(p.getUniqueId()) || !p.hasPermission("ixrorix.use") || !config.worldAllowed(p.getWorld().getName())) {
                    if (!config.worldAllowed(p.getWorld().getName())) hideForWorld(p);
                    continue;
                }
                update(p);
            }
        }, 1L, 1L);
    }

    /**
     * Clearing lastLines makes smart render rewrite every line on the next pass, so settings such
     * as hide-score-numbers reach lines whose text is unchanged.
     */
    public void reloadRuntime() {
        for (BoardSession session : sessions.values()) session.clearCache();
        start();
        for (Player p : Bukkit.getOnlinePlayers()) {
            // show applies its own enable-flag and permission checks, so some players pass this
            // test and still get no board.
            if (!toggles.isHidden(p.getUniqueId()) && config.worldAllowed(p.getWorld().getName())) show(p); else if (!config.worldAllowed(p.getWorld().getName())) hideForWorld(p);
        }
    }

    /**
     * Disposing unregisters each objective; nothing is shown again until show or update runs.
     */
    public void shutdown() {
        stopTask();
        for (BoardSession session : sessions.values()) session.dispose();
        sessions.clear();
    }

    private void stopTask() { if (taskId != -1) Bukkit.getScheduler().cancelTask(taskId); taskId = -1; }

    /**
     * Returns without changes when a global, scoreboard or control flag is off, or the player is
     * hidden, lacks ixrorix.use or is in a disallowed world; otherwise attaches the session board
     * and renders it immediately.
     */
    public void show(Player player) {
        if (!config.main().getBoolean("settings.enabled", true) || !config.main().getBoolean("scoreboard.enabled", true) || !config.main().getBoolean("control.scoreboard", true) || toggles.isHidden(player.getUniqueId()) || !player.hasPermission("ixrorix.use") || !config.worldAllowed(player.getWorld().getName())) return;
        player.setScoreboard(createOrGet(player).scoreboard);
        update(player);
    }

    /**
     * Restores the server's main scoreboard and drops the session, so the next show builds a fresh
     * board and objective.
     */
    public void hideForToggle(Player player) {
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        BoardSession old = sessions.remove(player.getUniqueId());
        if (old != null) old.dispose();
    }

    /**
     * Performs the same teardown as hideForToggle, for players whose world is not allowed.
     */
    public void hideForWorld(Player player) {
        player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        BoardSession old = sessions.remove(player.getUniqueId());
        if (old != null) old.dispose();
    }

    /**
     * Reassigns the session scoreboard on every call before rendering, then passes the player to
     * teams.apply when control.teams is on.
     */
    public void update(Player player) {
        if (toggles.isHidden(player.getUniqueId()) || !player.hasPermission("ixrorix.use")) return;
        if (!config.worldAllowed(player.getWorld().getName())) { hideForWorld(player); return; }
        BoardSession session = createOrGet(player);
        player.setScoreboard(session.scoreboard);
        render(player, session);
        if (config.main().getBoolean("control.teams", true)) teams.apply(player);
    }

    /**
     * Sessions are created lazily, each with a new Scoreboard from the server's scoreboard
     * manager.
     */
    private BoardSession createOrGet(Player player) {
        return sessions.computeIfAbsent(player.getUniqueId(), u -> new BoardSession());
    }

    private void render(Player player, BoardSession session) {
        // The board section chosen by config.resolveBoard; when config.board returns null, the
        // main config supplies title and lines.
        String boardName = resolveBoard(player);
        var board = config.board(boardName);
        var sec = board == null ? config.main() : board;
        String title = sec.getString("title.text", "<bold>IXRORIX</bold>");
        var animSec = sec.getConfigurationSection("title.animation");
        String animType = animSec == null ? "" : animSec.getString("type", "");
        int animSpeed = animSec == null ? 1 : animSec.getInt("speed", 1);
        // A missing animation section counts as enabled, with an empty type and speed 1.
        boolean animEnabled = animSec == null || animSec.getBoolean("enabled", true);
        var animSettings = AnimationEngine.from(sec, "title.animation");
        // Disabled animation is expressed as an empty type, so the title still goes through
        // animations.render.
        if (!animEnabled) animType = "";
        Component titleComp = animations.render(player, title, animType, animSpeed, animSettings);
        // The objective is registered once per session under the fixed name "ixrorix"; each
        // session has its own Scoreboard, so the name never clashes between players. Afterwards
        // the display name is reassigned only when the rendered title differs.
        if (session.objective == null) {
            session.objective = session.scoreboard.registerNewObjective("ixrorix", Criteria.DUMMY, titleComp);
            session.objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        } else if (!session.objective.displayName().equals(titleComp)) {
            session.objective.displayName(titleComp);
        }
        List<String> lines = sec.getStringList("lines");
        // Scores count down from the line count, so a changed count rewrites every line.
        if (session.keys.size() != lines.size()) session.clearCache();
        while (session.keys.size() < lines.size()) session.keys.add("sb_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        // Keys are random 12-hex-character entry names tied to a line index, so a line keeps its
        // score entry while its text changes; customName supplies the visible text.
        for (int i = 0; i < lines.size(); i++) {
            String raw = lines.get(i);
            Component comp = animations.render(player, raw, "", 1);
            // comp.toString() is the comparison key for smart render, so a line is skipped only
            // when its whole component structure is unchanged.
            String rendered = comp.toString();
            while (session.lastLines.size() <= i) session.lastLines.add(null);
            // Smart render skips lines whose rendered form did not change since the last pass
            if (config.main().getBoolean("settings.smart-render.enabled", true) && rendered.equals(session.lastLines.get(i))) continue;
            var score = session.objective.getScore(session.keys.get(i));
            // The top line gets the highest score: with 5 lines, index 0 scores 5 and index 4
            // scores 1, so the sidebar keeps config order.
            score.setScore(lines.size() - i);
            score.customName(comp);
            // The blank number format hides the score digits at the right of each line.
            if (config.main().getBoolean("settings.hide-score-numbers", true)) score.numberFormat(NumberFormat.blank());
            session.lastLines.set(i, rendered);
        }
        // When the list shrinks, surplus entries are removed from the end, their scores reset so
        // they leave the sidebar, and their cached text dropped; going from 7 to 5 lines removes
        // indices 6 then 5.
        while (session.keys.size() > lines.size()) {
            int old = session.keys.size() - 1;
            session.objective.getScore(session.keys.get(old)).resetScore();
            session.keys.remove(old);
            if (session.lastLines.size() > old) session.lastLines.remove(old);
        }
    }

    /**
     * Multipliers are floored at 1, and only the first matching case applies: critical TPS, then
     * low TPS, then player count. With defaults, base 10 and a TPS of 16: 16 is not below 15 but
     * is below 18, so the result is 20.
     */
    private int effectiveInterval() {
        int base = Math.max(1, config.main().getInt("settings.update-interval-ticks", 10));
        if (!config.main().getBoolean("settings.adaptive-performance.enabled", true)) return base;
        double tps = Math.min(20.0D, Bukkit.getTPS()[0]);
        int players = Bukkit.getOnlinePlayers().size();
        String path = "settings.adaptive-performance.";
        if (tps < config.main().getDouble(path + "critical-tps-threshold", 15.0D)) return base * Math.max(1, config.main().getInt(path + "critical-tps-multiplier", 4));
        if (tps < config.main().getDouble(path + "low-tps-threshold", 18.0D)) return base * Math.max(1, config.main().getInt(path + "low-tps-multiplier", 2));
        if (players >= config.main().getInt(path + "high-player-count", 100)) return base * Math.max(1, config.main().getInt(path + "high-player-multiplier", 2));
        return base;
    }

    /**
     * ToggleStore is left unchanged, so unless rendering is disabled in config, the next throttled
     * tick re-creates boards for permitted players who are not marked hidden.
     */
    public void hideAll() { for (Player p : Bukkit.getOnlinePlayers()) hideForToggle(p); }
    private String resolveBoard(Player p) { return config.resolveBoard(p); }

    /**
     * Calls show from a task the scheduler runs on a later tick, not inside the join event itself.
     */
    @EventHandler public void onJoin(PlayerJoinEvent e) { Bukkit.getScheduler().runTask(plugin, () -> { if (!toggles.isHidden(e.getPlayer().getUniqueId())) show(e.getPlayer()); }); }
    @EventHandler public void onWorld(PlayerChangedWorldEvent e) { Player p = e.getPlayer(); if (config.worldAllowed(p.getWorld().getName())) show(p); else hideForWorld(p); }
    /**
     * Disposing unregisters the objective, so a rejoin starts with a fresh session.
     */
    @EventHandler public void onQuit(PlayerQuitEvent e) { BoardSession old = sessions.remove(e.getPlayer().getUniqueId()); if (old != null) old.dispose(); }

    /**
     * keys and lastLines are index-aligned with the configured lines; objective stays null until
     * the first render.
     */
    private static final class BoardSession {
        final Scoreboard scoreboard = Objects.requireNonNull(Bukkit.getScoreboardManager()).getNewScoreboard();
        final List<String> keys = new ArrayList<>();
        final List<String> lastLines = new ArrayList<>();
        Objective objective;
        /**
         * Only cached text is cleared; keys remain, so existing score entries are reused.
         */
        void clearCache() { lastLines.clear(); }
        void dispose() { if (objective != null) objective.unregister(); }
    }
}
