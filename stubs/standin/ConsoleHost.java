// Stand-in for a Paper server (not part of the plugin): a console host that loads the plugin named by plugin.yml as a server does.
package standin;

import io.papermc.paper.scoreboard.numbers.NumberFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLevelChangeEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads lines: a line starting with '/' is typed at the console; the others are what players and
 * the server do (see HELP). All text is shown in MiniMessage form.
 */
public final class ConsoleHost {
    private static final String HELP = String.join("\n",
            "/<command>                   the console runs a command, e.g. /sb status",
            "join <player> | quit <player>",
            "run <player> /<command>      the player runs a command",
            "complete <player|console> /<text>   tab completion of a command line",
            "world <player> <world>       the player changes world",
            "level <player> <n> | exp <player> | gamemode <player> <mode> | teleport <player>",
            "health <player> <hp>",
            "perm <player> <permission> [true|false] | op <player> | deop <player>",
            "click <player> <slot>        the player clicks a slot of the inventory open in front of them",
            "tick [n]                     n server ticks pass (default 1)",
            "tps <tps> [mspt]             sets what the server reports",
            "plugin <name>                another enabled plugin of that name is installed",
            "show <player>                what the player sees",
            "stop");
    private final ServerImpl server;
    private final JavaPlugin plugin;
    private final PrintStream out;
    private boolean stopped;

    /**
     * Loads the plugin from plugin.yml on the class path, with its data folder under
     * serverFolder/plugins, without enabling it yet.
     */
    public ConsoleHost(File serverFolder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        this.server = new ServerImpl(out);
        Bukkit.setServer(server);
        InputStream descriptor = ConsoleHost.class.getClassLoader().getResourceAsStream("plugin.yml");
        if (descriptor == null) throw new IllegalStateException("No plugin.yml on the class path");
        Map<String, Object> description = new Yaml().load(descriptor);
        plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main"))).getDeclaredConstructor().newInstance();
        plugin.init(server, new File(serverFolder, "plugins/" + description.get("name")), description);
        server.load(plugin, description);
        Logger logger = plugin.getLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { out.println("[" + record.getLevel() + "] [" + plugin.getName() + "] " + record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        ConsoleHost host = new ConsoleHost(new File(args.length > 0 ? args[0] : "server"), out);
        host.start();
        out.println("Type help for the lines this host takes.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !host.stopped; line = in.readLine()) host.run(line);
        if (!host.stopped) host.run("stop");
    }

    public void start() {
        try {
            plugin.setEnabled(true);
        } catch (RuntimeException ex) {
            server.report("Error occurred while enabling " + plugin.getName(), ex);
            plugin.setEnabled(false);
        }
    }

    public void run(String line) {
        String[] w = line.trim().split(" +");
        try {
            if (line.startsWith("/")) { server.dispatch(server.console, line.substring(1)); return; }
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "" -> { }
                case "join" -> {
                    PlayerImpl player = new PlayerImpl(server, w[1]);
                    // A name that is already online is replaced in the map without a quit event
                    // for the earlier player, unlike Paper, which kicks the earlier connection
                    // first.
                    server.players.put(player.getName(), player);
                    server.callEvent(new PlayerJoinEvent(player));
                }
                case "quit" -> {
                    PlayerImpl player = player(w[1]);
                    server.callEvent(new PlayerQuitEvent(player));
                    server.players.remove(player.getName());
                }
                case "run" -> server.dispatch(player(w[1]), commandLine(line));
                case "complete" -> out.println(server.complete(w[1].equals("console") ? server.console : player(w[1]), commandLine(line)));
                case "world" -> {
                    PlayerImpl player = player(w[1]);
                    player.world = w[2];
                    server.callEvent(new PlayerChangedWorldEvent(player));
                }
                case "level" -> {
                    PlayerImpl player = player(w[1]);
                    player.level = Integer.parseInt(w[2]);
                    server.callEvent(new PlayerLevelChangeEvent(player));
                }
                // Only the event fires: the player's experience stays as it was and the event
                // carries no amount, unlike Paper, where the event holds the amount about to be
                // added.
                case "exp" -> server.callEvent(new PlayerExpChangeEvent(player(w[1])));
                // The player has no location here, so the teleport changes nothing whether or not
                // a listener cancels it, while in Paper a cancelled teleport keeps the player
                // where they were.
                case "teleport" -> server.callEvent(new PlayerTeleportEvent(player(w[1])));
                case "gamemode" -> {
                    PlayerImpl player = player(w[1]);
                    GameMode mode = GameMode.valueOf(w[2].toUpperCase(Locale.ROOT));
                    PlayerGameModeChangeEvent event = new PlayerGameModeChangeEvent(player);
                    server.callEvent(event);
                    if (!event.isCancelled()) player.gameMode = mode;
                }
                case "health" -> player(w[1]).health = Double.parseDouble(w[2]);
                case "perm" -> player(w[1]).permissions.put(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
                case "op", "deop" -> player(w[1]).op = w[0].equalsIgnoreCase("op");
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
                case "tick" -> { for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) server.tick(); }
                case "tps" -> {
                    server.tps = Double.parseDouble(w[1]);
                    if (w.length > 2) server.mspt = Double.parseDouble(w[2]);
                }
                // The installed plugin is only a name that always reports itself enabled, and none
                // of its code loads or runs.
                case "plugin" -> server.plugins.add(new OtherPlugin(w[1]));
                case "show" -> show(player(w[1]));
                case "stop" -> {
                    plugin.setEnabled(false);
                    stopped = true;
                    out.println("Stopped; scheduled tasks left: " + server.scheduledTasks());
                }
                case "help" -> out.println(HELP);
                default -> out.println("Unknown line. Type help.");
            }
        } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException ex) {
            out.println("Not understood: " + line + " (" + ex.getMessage() + ")");
        } catch (RuntimeException ex) {
            server.report("Error while running: " + line, ex);
        }
    }

    private static String commandLine(String line) {
        if (line.indexOf('/') < 0) throw new IllegalArgumentException("a command starts with /");
        return line.substring(line.indexOf('/') + 1);
    }

    private PlayerImpl player(String name) {
        PlayerImpl player = (PlayerImpl) server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    /**
     * Without an open inventory the click lands in the player's own (empty) one. An item whose
     * click is not cancelled is taken out of the slot.
     */
    private void click(PlayerImpl player, int slot) {
        ServerImpl.InventoryImpl inventory = player.openInventory instanceof ServerImpl.InventoryImpl open ? open : new ServerImpl.InventoryImpl(null, Component.text("Inventory"), new ItemStack[36]);
        InventoryClickEvent event = new InventoryClickEvent(() -> inventory, player, slot);
        server.callEvent(event);
        ItemStack item = event.getCurrentItem();
        if (event.isCancelled()) out.println("click cancelled");
        else if (item != null) { inventory.setItem(slot, null); out.println(player.getName() + " took " + item.getType()); }
    }

    private void show(PlayerImpl p) {
        out.println(p.getName() + " in " + p.world + ": health " + p.health + "/" + p.maxHealth + ", level " + p.level + ", " + p.gameMode + (p.op ? ", op" : ""));
        ScoreboardImpl board = (ScoreboardImpl) p.scoreboard;
        ScoreboardImpl.Obj sidebar = board.sidebar();
        out.println("sidebar: " + (sidebar == null ? "none" : mini(sidebar.displayName)));
        if (sidebar != null) sidebar.lines.values().stream().sorted(Comparator.comparingInt((ScoreboardImpl.Obj.Line l) -> -l.score).thenComparing(l -> l.entry))
                .forEach(l -> out.println("  [" + (l.numberFormat == NumberFormat.blank() ? "-" : String.valueOf(l.score)) + "] " + (l.customName == null ? l.entry : mini(l.customName))));
        for (ScoreboardImpl.TeamImpl team : board.teams.values()) out.println("team " + team.name + ": " + mini(team.prefix) + " | " + mini(team.suffix) + " " + team.entries);
        out.println("header: " + mini(p.header));
        out.println("footer: " + mini(p.footer));
        for (PlayerImpl other : server.players.values()) out.println("list: " + other.getName() + " as " + mini(other.listName) + " order " + other.listOrder);
        for (ScoreboardImpl.TeamImpl team : ((ScoreboardImpl) server.getMainScoreboard()).teams.values())
            if (team.entries.contains(p.getName())) out.println("nametag " + team.name + ": " + mini(team.prefix) + " | " + mini(team.suffix));
        for (BossBar bar : p.bossBars) out.println("bossbar: " + mini(bar.name()) + " " + bar.progress() + " " + bar.color() + " " + bar.overlay());
        out.println("actionbar: " + (p.actionBar == null ? "none" : mini(p.actionBar)));
        p.chat.stream().skip(Math.max(0, p.chat.size() - 10)).forEach(message -> out.println("chat: " + message));
        if (p.openInventory instanceof ServerImpl.InventoryImpl open) {
            out.println("inventory: " + mini(open.title()));
            for (int slot = 0; slot < open.getSize(); slot++) {
                ItemStack item = open.getItem(slot);
                if (item != null) out.println("  " + slot + ": " + item.getType() + " " + mini(item.getItemMeta().displayName()));
            }
        }
    }

    private static String mini(Component component) {
        return component == null ? "" : ServerImpl.MINI.serialize(component);
    }

    private record OtherPlugin(String getName) implements Plugin {
        @Override public boolean isEnabled() { return true; }
    }
}
