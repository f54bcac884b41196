/*
 * Plugin entry point that builds every engine and manager when the server enables it, then
 * connects them to the command, the event listeners and two repeating scheduler tasks. Several
 * constructors take objects built earlier: placeholders feed animations, animations feed teams,
 * and teams feed scoreboards and tab. One sync task advances the shared animation frame every
 * tick, and another samples performance every 20 ticks. reloadAll and setGlobalEnabled re-run the
 * runtime engines after configuration changes. onDisable stops both tasks and shuts the engines
 * down, and the getters hand the shared instances to other code.
 */
package com.ixrorix;

import com.ixrorix.actionbar.ActionBarEngine;
import com.ixrorix.animation.AnimationEngine;
import com.ixrorix.bossbar.BossBarEngine;
import com.ixrorix.command.IxroRixCommand;
import com.ixrorix.config.ConfigManager;
import com.ixrorix.gui.EditorGUI;
import com.ixrorix.icon.IconEngine;
import com.ixrorix.layout.LayoutEngine;
import com.ixrorix.nametag.NametagEngine;
import com.ixrorix.placeholder.PlaceholderEngine;
import com.ixrorix.script.ScriptEngine;
import com.ixrorix.tab.TabEngine;
import com.ixrorix.team.TeamEngine;
import com.ixrorix.ui.ScoreboardEngine;
import com.ixrorix.util.BackupManager;
import com.ixrorix.util.ConflictMonitor;
import com.ixrorix.util.EventManager;
import com.ixrorix.util.PerformanceMonitor;
import com.ixrorix.util.ToggleStore;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class IxroRix extends JavaPlugin {
    private ConfigManager configManager;
    private ToggleStore toggleStore;
    private PlaceholderEngine placeholders;
    private AnimationEngine animations;
    private ScoreboardEngine scoreboards;
    private TabEngine tab;
    private TeamEngine teams;
    private NametagEngine nametags;
    private EditorGUI editorGui;
    private BossBarEngine bossBars;
    private ActionBarEngine actionBars;
    private ScriptEngine scripts;
    private IconEngine icons;
    private LayoutEngine layouts;
    private EventManager events;
    private BackupManager backups;
    private ConflictMonitor conflicts;
    private PerformanceMonitor performance;
    /**
     * A value of -1 means no task is scheduled, and the stop methods rely on it to skip
     * cancelling.
     */
    private int animationTask = -1;
    private int performanceTask = -1;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if it is absent, so ConfigManager has a file to read
        // next.
        saveDefaultConfig();
        this.configManager = new ConfigManager(this);
        this.configManager.ensureDefaults();
        this.toggleStore = new ToggleStore(this);
        this.backups = new BackupManager(this);
        this.conflicts = new ConflictMonitor(this);
        this.performance = new PerformanceMonitor(this);
        this.placeholders = new PlaceholderEngine(this);
        // Construction order matters because each constructor below receives objects created above
        // it, and moving a line up would pass null.
        this.animations = new AnimationEngine(this, placeholders);
        this.teams = new TeamEngine(this, configManager, animations);
        this.scoreboards = new ScoreboardEngine(this, configManager, placeholders, animations, toggleStore, teams);
        this.tab = new TabEngine(this, configManager, placeholders, animations, teams, toggleStore);
        this.nametags = new NametagEngine(this, configManager, placeholders);
        this.bossBars = new BossBarEngine(this, configManager, placeholders);
        this.actionBars = new ActionBarEngine(this, configManager, placeholders);
        this.scripts = new ScriptEngine();
        this.icons = new IconEngine(configManager);
        this.layouts = new LayoutEngine();
        this.editorGui = new EditorGUI(this);
        this.events = new EventManager(this);
        IxroRixCommand command = new IxroRixCommand(this, configManager, scoreboards, tab, toggleStore);
        // Bukkit returns null for a command missing from plugin.yml, so this guard skips wiring
        // instead of throwing.
        if (getCommand("ixrorix") != null) {
            getCommand("ixrorix").setExecutor(command);
            getCommand("ixrorix").setTabCompleter(command);
        }
        Bukkit.getPluginManager().registerEvents(scoreboards, this);
        Bukkit.getPluginManager().registerEvents(tab, this);
        Bukkit.getPluginManager().registerEvents(teams, this);
        Bukkit.getPluginManager().registerEvents(editorGui, this);
        Bukkit.getPluginManager().registerEvents(events, this);
        startAnimationClock();
        startPerformanceClock();
        scoreboards.start();
        tab.start();
        getLogger().info("IxroRix 2.2.0 enabled.");
        // The conflict summary is logged only when control.conflict-protection is true, and it
        // defaults to true when unset.
        if (configManager.main().getBoolean("control.conflict-protection", true))
            getLogger().info("UI conflict protection is enabled. Detected: " + conflicts.summary());
        getLogger().info("Modular Scoreboards: " + configManager.boards().size());
        getLogger().info("Modular TAB layouts: " + configManager.tabs().size());
    }

    private void startAnimationClock() {
        // Cancelling first means a repeated start replaces the old task instead of leaving two
        // ticking.
        stopAnimationClock();
        // With a delay and period of 1 tick, the frame advances once per tick, so an animation
        // speed of 5 moves its phase every 5 ticks.
        animationTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, animations::tick, 1L, 1L);
    }

    private void stopAnimationClock() {
        if (animationTask != -1) Bukkit.getScheduler().cancelTask(animationTask);
        animationTask = -1;
    }

    private void startPerformanceClock() {
        stopPerformanceClock();
        // The first sample comes after 20 ticks, then one every 20 ticks.
        performanceTask = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, performance::sample, 20L, 20L);
    }

    private void stopPerformanceClock() {
        if (performanceTask != -1) Bukkit.getScheduler().cancelTask(performanceTask);
        performanceTask = -1;
    }

    @Override
    public void onDisable() {
        stopAnimationClock();
        stopPerformanceClock();
        // The null checks let this run even if onEnable stopped before these fields were assigned.
        if (scoreboards != null) scoreboards.shutdown();
        if (tab != null) tab.shutdown();
        if (bossBars != null) bossBars.hideAll();
        // Toggles are saved last, after the boards and bars have been removed.
        if (toggleStore != null) toggleStore.save();
        getLogger().info("IxroRix disabled.");
    }

    /**
     * Enabling reloads scoreboards, tab and teams, while disabling hides only scoreboards and tab
     * and leaves teams as they are.
     */
    public void setGlobalEnabled(boolean enabled) {
        configManager.setEnabled(enabled);
        if (enabled) {
            scoreboards.reloadRuntime();
            tab.reloadRuntime();
            teams.reloadRuntime();
        } else {
            scoreboards.hideAll();
            tab.hideAll();
        }
    }

    public void reloadAll() {
        // The backup runs before the reload, which is on by default, so the files are copied as
        // they stood before new values are read.
        if (configManager.main().getBoolean("backup.enabled", true) && backups != null) backups.backupRuntimeFiles();
        // Configuration is reloaded first so that icons, toggles and every runtime engine after it
        // read the new values.
        configManager.reload();
        icons.reload();
        toggleStore.reload();
        scoreboards.reloadRuntime();
        tab.reloadRuntime();
        teams.reloadRuntime();
    }

    public ConfigManager getConfigManager() { return configManager; }
    public ToggleStore getToggleStore() { return toggleStore; }
    public PlaceholderEngine getPlaceholders() { return placeholders; }
    public AnimationEngine getAnimations() { return animations; }
    public ScoreboardEngine getScoreboards() { return scoreboards; }
    public TabEngine getTab() { return tab; }
    public TeamEngine getTeams() { return teams; }
    public NametagEngine getNametags() { return nametags; }
    public EditorGUI getEditorGui() { return editorGui; }
    public BossBarEngine getBossBars() { return bossBars; }
    public ActionBarEngine getActionBars() { return actionBars; }
    public ScriptEngine getScripts() { return scripts; }
    public IconEngine getIcons() { return icons; }
    public LayoutEngine getLayouts() { return layouts; }
    public BackupManager getBackups() { return backups; }
    public ConflictMonitor getConflicts() { return conflicts; }
    public PerformanceMonitor getPerformance() { return performance; }
}
