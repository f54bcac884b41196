/*
 * Parses and runs the /sb admin command and suggests its arguments. onCommand lowercases the first
 * argument, defaulting to "status", checks one permission and hands off to a private handler.
 * Handlers read or change settings through the shared ConfigManager. After a change they refresh
 * the scoreboard and TAB engines, either for every player through reloadRuntime or for one player
 * through show and update. Most replies go through send, which reads a configurable template,
 * swaps in placeholders and adds the configured prefix. onTabComplete suggests values based on how
 * many arguments have been typed.
 */
package com.ixrorix.command;

import com.ixrorix.IxroRix;
import com.ixrorix.config.ConfigManager;
import com.ixrorix.tab.TabEngine;
import com.ixrorix.ui.ScoreboardEngine;
import com.ixrorix.util.ToggleStore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds no per-sender state, so each invocation starts from the current config; all changes live
 * in the injected config, toggle store and engines.
 */
public final class IxroRixCommand implements CommandExecutor, TabCompleter {
    private final IxroRix plugin;
    private final ConfigManager config;
    private final ScoreboardEngine boards;
    private final TabEngine tab;
    private final ToggleStore toggles;
    /**
     * One MiniMessage instance parses every tagged reply; lines sent as raw strings skip it, so
     * tag-like text in them is shown literally.
     */
    private final MiniMessage mini = MiniMessage.miniMessage();

    public IxroRixCommand(IxroRix plugin, ConfigManager config, ScoreboardEngine boards, TabEngine tab, ToggleStore toggles) {
        this.plugin = plugin; this.config = config; this.boards = boards; this.tab = tab; this.toggles = toggles;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command behaves as "/sb status". The lowercased value is used only
        // for dispatch, and handlers read their own arguments from args with the original case.
        String sub = args.length == 0 ? "status" : args[0].toLowerCase(Locale.ROOT);
        // Only a bare "/sb toggle" on yourself needs the lower permission. "/sb toggle <player>",
        // the default "status", "version" and the help text all need ixrorix.admin.
        boolean personalToggle = sub.equals("toggle") && args.length < 2;
        // Any subcommand that is not a bare toggle, including unknown ones that fall through to
        // help, needs ixrorix.admin.
        String permission = personalToggle ? "ixrorix.use" : "ixrorix.admin";
        if (!sender.hasPermission(permission)) { send(sender, "messages.no-permission", "<red>You do not have permission."); return true; }

        // Several subcommands accept aliases, so "scoreboard" and "setboard" reach handleBoard,
        // "settab" reaches handleTab and "perf" reaches handlePerformance.
        switch (sub) {
            case "reload" -> { plugin.reloadAll(); send(sender, "messages.reload", "<green>Configuration, profiles, scoreboards and tabs reloaded."); }
            case "enable" -> handleGlobalEnabled(sender, true);
            case "disable" -> handleGlobalEnabled(sender, false);
            case "toggle" -> handleToggle(sender, args);
            case "profile" -> handleProfile(sender, args);
            case "board", "scoreboard", "setboard" -> handleBoard(sender, args);
            case "tab", "settab" -> handleTab(sender, args);
            case "list" -> handleList(sender, args);
            case "status" -> handleStatus(sender);
            case "debug" -> handleDebug(sender);
            case "conflicts" -> handleConflicts(sender);
            case "performance", "perf" -> handlePerformance(sender);
            case "backup" -> handleBackup(sender);
            case "inspect" -> handleInspect(sender, args);
            case "edit" -> handleEdit(sender, args);
            case "player" -> handlePlayerProfile(sender, args);
            case "preview" -> handlePreview(sender, args);
            case "gui" -> handleGui(sender);
            case "version" -> sender.sendMessage(mini.deserialize("<aqua>IxroRix <white>" + plugin.getPluginMeta().getVersion()));
            default -> help(sender);
        }
        // Returning true on every path means Bukkit never prints the usage text from the plugin's
        // command registration; each handler prints its own usage instead.
        return true;
    }

    private void handleGlobalEnabled(CommandSender sender, boolean enabled) {
        // Reads the stored flag, which defaults to true, and returns early when it already
        // matches, so setGlobalEnabled only runs on a real change.
        if (config.main().getBoolean("settings.enabled", true) == enabled) {
            send(sender, enabled ? "messages.already-enabled" : "messages.already-disabled",
                    enabled ? "<yellow>IxroRix is already enabled." : "<yellow>IxroRix is already disabled.");
            return;
        }
        plugin.setGlobalEnabled(enabled);
        send(sender, enabled ? "messages.enabled" : "messages.disabled",
                enabled ? "<green>IxroRix enabled for all players." : "<red>IxroRix disabled for all players.");
    }

    private void handleProfile(CommandSender sender, String[] args) {
        // With no id, prints the current state: the global profile, whether an override is set
        // and, for a player sender, the profile resolved for that player.
        if (args.length < 2) {
            String global = config.currentGlobalProfile();
            sender.sendMessage(mini.deserialize("<gray>Global profile: <white>" + global));
            sender.sendMessage(mini.deserialize("<gray>Global override: <white>" + config.isProfileOverride()));
            if (sender instanceof Player player) {
                String resolved = config.resolveProfile(player);
                sender.sendMessage(mini.deserialize("<gray>Your resolved profile: <white>" + resolved));
            }
            sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb profile <id> <dark_gray>| <white>/sb profile list <dark_gray>| <white>/sb profile reset"));
            return;
        }

        // "list" and "reset" are matched case-insensitively before args[1] is treated as a profile
        // id, so a profile with either of those names cannot be activated through this command.
        String action = args[1].toLowerCase(Locale.ROOT);
        if (action.equals("list")) { handleProfileList(sender); return; }
        if (action.equals("reset")) {
            config.resetProfileOverride();
            // Both engines are reloaded because a profile selects a scoreboard and a TAB layout
            // together.
            boards.reloadRuntime(); tab.reloadRuntime();
            send(sender, "messages.profile-reset", "<green>Profile override reset. World profiles are active again.");
            return;
        }

        // The id keeps its typed case, unlike action, so lookups in hasProfile and
        // setActiveProfile use exactly what the sender typed.
        String id = args[1];
        // The two checks give different messages: the first means the id is unknown, and the
        // second means setActiveProfile refused it and left the profile unchanged, so no reload
        // follows.
        if (!config.hasProfile(id)) {
            send(sender, "messages.profile-not-found", "<red>Unknown profile: <white>%id%<red>.", "%id%", id);
            return;
        }
        if (!config.setActiveProfile(id)) {
            send(sender, "messages.profile-invalid", "<red>Profile <white>%id%<red> is disabled or references a missing scoreboard/TAB.", "%id%", id);
            return;
        }
        boards.reloadRuntime(); tab.reloadRuntime();
        send(sender, "messages.profile-changed", "<green>Global profile changed to <white>%id%<green> (TAB + Scoreboard).", "%id%", id);
    }

    private void handleProfileList(CommandSender sender) {
        sender.sendMessage(mini.deserialize("<aqua>Profiles: <white>" + String.join(", ", config.profiles().keySet())));
        for (String id : config.profiles().keySet()) {
            FileConfiguration file = config.profile(id);
            // A profile id with no loaded file shows "?", while a file without a scoreboard or tab
            // key shows "default".
            String board = file == null ? "?" : file.getString("scoreboard", "default");
            String tabId = file == null ? "?" : file.getString("tab", "default");
            sender.sendMessage(mini.deserialize("<gray> - <white>" + id + " <dark_gray>→ <gray>board=<white>" + board + " <dark_gray>| <gray>tab=<white>" + tabId));
        }
    }

    private void handleBoard(CommandSender sender, String[] args) {
        // With no id, shows settings.default-board and the usage line. setDefaultBoard returning
        // false is reported as an unknown id.
        if (args.length < 2) { sender.sendMessage(mini.deserialize("<gray>Active board: <white>" + config.main().getString("settings.default-board", "default"))); sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb board <id>")); return; }
        String id = args[1];
        if (!config.setDefaultBoard(id)) { sender.sendMessage(mini.deserialize("<red>Unknown scoreboard: <white>" + id)); return; }
        // Only the scoreboard engine is reloaded here, because this sets the board alone and
        // leaves TAB unchanged.
        boards.reloadRuntime();
        send(sender, "messages.board-changed", "<green>Global scoreboard changed to <white>%id%<green>.", "%id%", id);
    }

    private void handleTab(CommandSender sender, String[] args) {
        if (args.length < 2) { sender.sendMessage(mini.deserialize("<gray>Active TAB: <white>" + config.main().getString("settings.default-tab", "default"))); sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb tab <id>")); return; }
        String id = args[1];
        // Mirrors handleBoard for TAB layouts, so only the TAB engine is reloaded after a
        // successful change.
        if (!config.setDefaultTab(id)) { sender.sendMessage(mini.deserialize("<red>Unknown TAB: <white>" + id)); return; }
        tab.reloadRuntime();
        send(sender, "messages.tab-changed", "<green>Global TAB changed to <white>%id%<green>.", "%id%", id);
    }

    private void handleList(CommandSender sender, String[] args) {
        // No second argument, or "all" in any case, falls through to print all three lists. Any
        // other word is matched case-insensitively against the three categories.
        if (args.length >= 2 && !args[1].equalsIgnoreCase("all")) {
            switch (args[1].toLowerCase(Locale.ROOT)) {
                case "profiles" -> sender.sendMessage(mini.deserialize("<aqua>Profiles: <white>" + String.join(", ", config.profiles().keySet())));
                case "boards" -> sender.sendMessage(mini.deserialize("<aqua>Scoreboards: <white>" + String.join(", ", config.boards().keySet())));
                case "tabs" -> sender.sendMessage(mini.deserialize("<aqua>TABs: <white>" + String.join(", ", config.tabs().keySet())));
                default -> sender.sendMessage(mini.deserialize("<red>Use /sb list profiles, /sb list boards, /sb list tabs or /sb list all"));
            }
            return;
        }
        sender.sendMessage(mini.deserialize("<aqua>Profiles: <white>" + String.join(", ", config.profiles().keySet())));
        sender.sendMessage(mini.deserialize("<aqua>Scoreboards: <white>" + String.join(", ", config.boards().keySet())));
        sender.sendMessage(mini.deserialize("<aqua>TABs: <white>" + String.join(", ", config.tabs().keySet())));
    }

    private void handleToggle(CommandSender sender, String[] args) {
        Player target;
        if (args.length >= 2) {
            // getPlayerExact needs the full name of an online player, so partial names and offline
            // players end up at "Player not found."
            target = Bukkit.getPlayerExact(args[1]);
            if (target == null) { send(sender, "messages.not-found", "<red>Player not found."); return; }
        } else {
            // The console must name a player, and it gets a plain usage line because it has no
            // scoreboard to toggle.
            if (!(sender instanceof Player player)) { sender.sendMessage("Usage: /sb toggle <player>"); return; }
            target = player;
        }
        // toggles.toggle flips the stored state and returns the new visibility: true shows the
        // board and refreshes TAB, and false hides both for this player only.
        boolean visible = toggles.toggle(target.getUniqueId());
        if (visible) { boards.show(target); tab.update(target); } else { boards.hideForToggle(target); tab.hide(target); }
        send(sender, visible ? "messages.toggled-on" : "messages.toggled-off",
                visible ? "<green>IxroRix is now visible for <white>%player%<green>." : "<red>IxroRix is now hidden for <white>%player%<red>.",
                "%player%", target.getName());
    }

    private void handleStatus(CommandSender sender) {
        // The first element of getTPS is the short-term average. It is capped at 20, so a brief
        // reading such as 20.03 is shown as 20.00.
        double tps = Math.min(20.0, Bukkit.getTPS()[0]);
        // Only the placeholders present in the template are filled. The default template uses
        // %enabled% alone, so a custom messages.status is needed to show the others.
        String message = config.main().getString("messages.status", "<gray>Status: <white>%enabled%");
        // %visible% is the online count minus the hidden count, so 10 online with 3 hidden gives
        // 7. %profile% does not match inside %profile_override%, because the text after "%profile"
        // differs, so the order of these replace calls does not matter.
        message = message
                .replace("%enabled%", String.valueOf(config.main().getBoolean("settings.enabled", true)))
                .replace("%visible%", String.valueOf(Bukkit.getOnlinePlayers().size() - toggles.hiddenCount()))
                .replace("%hidden%", String.valueOf(toggles.hiddenCount()))
                .replace("%smart%", String.valueOf(config.main().getBoolean("settings.smart-render.enabled", true)))
                .replace("%adaptive%", String.valueOf(config.main().getBoolean("settings.adaptive-performance.enabled", true)))
                .replace("%board%", config.main().getString("settings.default-board", "default"))
                .replace("%tab%", config.main().getString("settings.default-tab", "default"))
                .replace("%profile%", config.currentGlobalProfile())
                .replace("%profile_override%", String.valueOf(config.isProfileOverride()));
        // Unlike the earlier lines this one adds the prefix, so the template is sent the same way
        // send would send it.
        sender.sendMessage(mini.deserialize(config.main().getString("messages.prefix", "") + message));
        sender.sendMessage(mini.deserialize("<gray>TPS: <white>" + String.format("%.2f", tps)));
        sender.sendMessage(mini.deserialize("<gray>Global Profile: <white>" + config.currentGlobalProfile() + " <dark_gray>(override=" + config.isProfileOverride() + ")"));
        sender.sendMessage(mini.deserialize("<gray>World Profiles: <white>" + config.main().getBoolean("world-profiles.enabled", false)));
    }

    private void handleConflicts(CommandSender sender) {
        sender.sendMessage(mini.deserialize("<aqua><bold>IxroRix Conflict Report</bold>"));
        sender.sendMessage(mini.deserialize("<gray>Protection: <white>" + config.main().getBoolean("control.conflict-protection", true)));
        // Only reports what the conflict tracker found; the closing line states that no other
        // plugin is disabled.
        sender.sendMessage(mini.deserialize("<gray>Detected UI plugins: <white>" + plugin.getConflicts().summary()));
        sender.sendMessage(mini.deserialize("<dark_gray>IxroRix reports conflicts but does not disable other plugins."));
    }


    private void handlePerformance(CommandSender sender) {
        sender.sendMessage(mini.deserialize("<aqua><bold>IxroRix Performance</bold>"));
        sender.sendMessage(mini.deserialize("<gray>" + plugin.getPerformance().summary()));
        sender.sendMessage(mini.deserialize("<gray>Adaptive mode: <white>" + config.main().getBoolean("settings.adaptive-performance.enabled", true)));
        sender.sendMessage(mini.deserialize("<gray>Degraded state: <white>" + plugin.getPerformance().degraded()));
    }

    private void handleBackup(CommandSender sender) {
        // A null result is the only failure signal this handler checks, and on success only the
        // file name is shown, not its path.
        File backup = plugin.getBackups().backupRuntimeFiles();
        sender.sendMessage(mini.deserialize(backup == null ? "<red>Could not create backup." : "<green>Backup created: <white>" + backup.getName()));
    }

    /**
     * Prints a snapshot of how config resolves profile, board and TAB for one online player, next
     * to basic player stats.
     */
    private void handleInspect(CommandSender sender, String[] args) {
        if (args.length < 2) { sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb inspect <player>")); return; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { send(sender, "messages.not-found", "<red>Player not found."); return; }
        sender.sendMessage(mini.deserialize("<aqua><bold>IxroRix Inspect</bold>"));
        // These lines are sent as plain strings, so player and world names are not parsed as
        // MiniMessage tags.
        sender.sendMessage("Player: " + target.getName());
        sender.sendMessage("World: " + target.getWorld().getName());
        sender.sendMessage("Profile: " + config.resolveProfile(target));
        sender.sendMessage("Scoreboard: " + config.resolveBoard(target));
        sender.sendMessage("TAB: " + config.resolveTab(target));
        // Locale.US fixes the decimal point, so health prints as, for example, 17.5/20.0 whatever
        // the server's locale.
        sender.sendMessage("Health: " + String.format(Locale.US, "%.1f", target.getHealth()) + "/" + String.format(Locale.US, "%.1f", target.getMaxHealth()));
        sender.sendMessage("Level: " + target.getLevel() + " | Gamemode: " + target.getGameMode());
    }

    private void handleEdit(CommandSender sender, String[] args) {
        // Needs at least a type and one more word. "line" also needs a number and text, which is
        // checked separately below.
        if (args.length < 3) { sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb edit <title|line> <text|num text>")); return; }
        String type = args[1].toLowerCase(Locale.ROOT);
        // Always edits scoreboards/default.yml, whichever board is currently active. The file is
        // read fresh from disk on each call rather than taken from the loaded config.
        File file = new File(plugin.getDataFolder(), "scoreboards/default.yml");
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

        if (type.equals("title")) {
            // Every word after "title" is joined with single spaces, so "/sb edit title <gold>My
            // Server" stores "<gold>My Server".
            String title = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
            yaml.set("title.text", title);
        } else if (type.equals("line")) {
            if (args.length < 4) { sender.sendMessage(mini.deserialize("<red>Usage: /sb edit line <number> <text>")); return; }
            try {
                int lineNum = Integer.parseInt(args[2]);
                String text = String.join(" ", Arrays.copyOfRange(args, 3, args.length));
                List<String> lines = yaml.getStringList("lines");
                // Line numbers are zero-based. With five lines, indexes 0 to 4 are accepted and 5
                // is rejected. When the lines list is empty or missing, every index is rejected.
                if (lineNum < 0 || lineNum >= lines.size()) { sender.sendMessage(mini.deserialize("<red>Line number out of range (0-" + (lines.size()-1) + ")")); return; }
                lines.set(lineNum, text);
                yaml.set("lines", lines);
            } catch (NumberFormatException e) { sender.sendMessage(mini.deserialize("<red>Invalid line number.")); return; }
        } else { sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb edit <title|line> <text|num text>")); return; }

        // Only the title and valid line branches reach this point. Saving comes before reloadAll
        // so that the reload reads the edited file; if the save fails, nothing is reloaded.
        try {
            yaml.save(file);
            plugin.reloadAll();
            sender.sendMessage(mini.deserialize("<green>Scoreboard updated and saved."));
        } catch (IOException ex) {
            sender.sendMessage(mini.deserialize("<red>Could not save default.yml: " + ex.getMessage()));
        }
    }

    /**
     * Sets or clears a per-player profile. Only the target's board and TAB are refreshed
     * afterwards, not every player's.
     */
    private void handlePlayerProfile(CommandSender sender, String[] args) {
        if (args.length < 3) { sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb player <player> <profile|clear>")); return; }
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) { send(sender, "messages.not-found", "<red>Player not found."); return; }
        // "clear" is checked case-insensitively before args[2] is used as a profile id, so it can
        // never be taken as a profile name.
        if (args[2].equalsIgnoreCase("clear")) {
            config.clearPlayerProfile(target);
            boards.show(target); tab.update(target);
            sender.sendMessage(mini.deserialize("<green>Personal Profile cleared for <white>" + target.getName()));
            return;
        }
        // A false result from setPlayerProfile covers both unknown and invalid ids with one
        // message. Nothing is refreshed in that case.
        if (!config.setPlayerProfile(target, args[2])) { sender.sendMessage(mini.deserialize("<red>Unknown or invalid Profile: <white>" + args[2])); return; }
        boards.show(target); tab.update(target);
        sender.sendMessage(mini.deserialize("<green>Personal Profile for <white>" + target.getName() + "<green> set to <white>" + args[2]));
    }

    /**
     * A preview is the sender's own personal profile set through setPlayerProfile. It stays until
     * cleared with /sb player, as the reply says.
     */
    private void handlePreview(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) { sender.sendMessage("Only players can preview a Profile."); return; }
        // A missing id and a rejected id both print the same usage line, because the short-circuit
        // puts them in one branch.
        if (args.length < 2 || !config.setPlayerProfile(player, args[1])) {
            sender.sendMessage(mini.deserialize("<gray>Usage: <white>/sb preview <profile>"));
            return;
        }
        boards.show(player); tab.update(player);
        sender.sendMessage(mini.deserialize("<green>Preview active for <white>" + args[1] + "<green>. Clear it with <white>/sb player " + player.getName() + " clear"));
    }

    private void handleGui(CommandSender sender) {
        // Console senders are refused because the editor is opened on a player.
        if (!(sender instanceof Player player)) { sender.sendMessage("Only players can open the GUI editor."); return; }
        plugin.getEditorGui().open(player);
    }

    /**
     * Prints raw values without MiniMessage, apart from the header. Counts come from the loaded
     * config maps, and "PAPI" reflects whether PlaceholderAPI is enabled right now.
     */
    private void handleDebug(CommandSender sender) {
        sender.sendMessage(mini.deserialize("<aqua><bold>IxroRix Debug</bold>"));
        sender.sendMessage("Enabled: " + config.main().getBoolean("settings.enabled", true));
        sender.sendMessage("Profiles: " + config.profiles().size());
        sender.sendMessage("Boards: " + config.boards().size());
        sender.sendMessage("TAB layouts: " + config.tabs().size());
        sender.sendMessage("Online: " + Bukkit.getOnlinePlayers().size());
        // Uses the same 20-cap on the first getTPS value as handleStatus, so both commands report
        // the same figure.
        sender.sendMessage("TPS: " + String.format("%.2f", Math.min(20.0, Bukkit.getTPS()[0])));
        sender.sendMessage("PAPI: " + (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI") ? "enabled" : "not installed"));
        sender.sendMessage("Global profile: " + config.currentGlobalProfile());
        sender.sendMessage("Profile override: " + config.isProfileOverride());
        sender.sendMessage("World profiles: " + config.main().getBoolean("world-profiles.enabled", false));
        sender.sendMessage("Conflict protection: " + config.main().getBoolean("control.conflict-protection", true));
        sender.sendMessage("Detected conflicts: " + plugin.getConflicts().summary());
        sender.sendMessage("Performance: " + plugin.getPerformance().summary());
    }

    /**
     * Help is shown for any subcommand that is not recognised. Aliases such as scoreboard, settab
     * and perf are not listed here.
     */
    private void help(CommandSender sender) {
        sender.sendMessage(mini.deserialize("<aqua>/sb enable <gray>- enable for everyone"));
        sender.sendMessage(mini.deserialize("<aqua>/sb disable <gray>- disable for everyone"));
        sender.sendMessage(mini.deserialize("<aqua>/sb toggle [player] <gray>- personal visibility"));
        sender.sendMessage(mini.deserialize("<aqua>/sb profile <id> <gray>- switch TAB + Scoreboard"));
        sender.sendMessage(mini.deserialize("<aqua>/sb profile list <gray>- list profiles"));
        sender.sendMessage(mini.deserialize("<aqua>/sb profile reset <gray>- return to world/default profiles"));
        sender.sendMessage(mini.deserialize("<aqua>/sb board <id> <gray>- legacy global scoreboard"));
        sender.sendMessage(mini.deserialize("<aqua>/sb tab <id> <gray>- legacy global TAB"));
        sender.sendMessage(mini.deserialize("<aqua>/sb list [profiles|boards|tabs]"));
        sender.sendMessage(mini.deserialize("<aqua>/sb reload"));
        sender.sendMessage(mini.deserialize("<aqua>/sb status"));
        sender.sendMessage(mini.deserialize("<aqua>/sb debug"));
        sender.sendMessage(mini.deserialize("<aqua>/sb conflicts"));
        sender.sendMessage(mini.deserialize("<aqua>/sb performance"));
        sender.sendMessage(mini.deserialize("<aqua>/sb backup"));
        sender.sendMessage(mini.deserialize("<aqua>/sb inspect <player>"));
        sender.sendMessage(mini.deserialize("<aqua>/sb edit title <text>"));
        sender.sendMessage(mini.deserialize("<aqua>/sb player <player> <profile|clear>"));
        sender.sendMessage(mini.deserialize("<aqua>/sb preview <profile>"));
        sender.sendMessage(mini.deserialize("<aqua>/sb gui"));
        sender.sendMessage(mini.deserialize("<aqua>/sb version"));
    }

    /**
     * Replacements are read as token and value pairs. For example, ("%id%", "lobby") turns
     * "Changed to %id%" into "Changed to lobby". An odd trailing element has no value and is
     * ignored by the i + 1 bound.
     */
    private void send(CommandSender sender, String path, String fallback, String... replacements) {
        String message = config.main().getString(path, fallback);
        for (int i = 0; i + 1 < replacements.length; i += 2) message = message.replace(replacements[i], replacements[i + 1]);
        // The prefix defaults to empty and is joined to the message before parsing, so tags opened
        // in the prefix can style the message.
        sender.sendMessage(mini.deserialize(config.main().getString("messages.prefix", "") + message));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // The first argument suggests only the main names; aliases are still accepted by onCommand
        // and are recognised for completion at the second argument.
        if (args.length == 1) return List.of("enable", "disable", "toggle", "profile", "reload", "board", "tab", "list", "status", "debug", "conflicts", "performance", "backup", "inspect", "edit", "player", "preview", "gui", "version");
        // Suggestions are returned whole, not narrowed to what has already been typed.
        if (args.length == 2 && (args[0].equalsIgnoreCase("inspect") || args[0].equalsIgnoreCase("toggle") || args[0].equalsIgnoreCase("player"))) {
            List<String> names = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) names.add(player.getName());
            return names;
        }
        // Profile ids are suggested at the third argument for "player" and at the second for
        // "preview". The word "clear" is not included in these suggestions.
        if ((args.length == 3 && args[0].equalsIgnoreCase("player")) || (args.length == 2 && args[0].equalsIgnoreCase("preview"))) return new ArrayList<>(config.profiles().keySet());
        // Copied into a new list so that "list" and "reset" can be added without changing the
        // config's key set.
        if (args.length == 2 && args[0].equalsIgnoreCase("profile")) { List<String> out = new ArrayList<>(config.profiles().keySet()); out.add("list"); out.add("reset"); return out; }
        if (args.length == 2 && (args[0].equalsIgnoreCase("board") || args[0].equalsIgnoreCase("scoreboard") || args[0].equalsIgnoreCase("setboard"))) return new ArrayList<>(config.boards().keySet());
        if (args.length == 2 && (args[0].equalsIgnoreCase("tab") || args[0].equalsIgnoreCase("settab"))) return new ArrayList<>(config.tabs().keySet());
        if (args.length == 2 && args[0].equalsIgnoreCase("list")) return List.of("profiles", "boards", "tabs", "all");
        // An empty immutable list means no suggestions for any other position or subcommand.
        return List.of();
    }
}
