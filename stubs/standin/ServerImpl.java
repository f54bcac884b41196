// Stand-in for a Paper server (not part of the plugin): the host's side of the Paper API, written from what IxroRix calls.
package standin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * The server, its plugin manager, scheduler and scoreboard manager in one: online players,
 * commands and permission defaults from plugin.yml, event handlers by priority, and tasks run as
 * ticks pass.
 */
final class ServerImpl implements Server, PluginManager, BukkitScheduler, ScoreboardManager {
    static final MiniMessage MINI = MiniMessage.miniMessage();
    final PrintStream out;
    final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    final List<Plugin> plugins = new ArrayList<>();
    final CommandSender console;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final Map<Integer, Task> tasks = new TreeMap<>();
    private final ScoreboardImpl mainScoreboard = new ScoreboardImpl();
    private int nextTaskId = 1;
    private int currentTick;
    double tps = 20.0;
    double mspt = 5.0;

    ServerImpl(PrintStream out) {
        this.out = out;
        this.console = new CommandSender() {
            @Override public void sendMessage(String message) { out.println(message); }
            @Override public void sendMessage(Component message) { out.println(MINI.serialize(message)); }
            @Override public String getName() { return "CONSOLE"; }
            @Override public boolean hasPermission(String name) { return true; }
        };
    }

    /**
     * Registers a loaded plugin with the commands (and aliases) and permission defaults that its
     * plugin.yml declares.
     */
    void load(Plugin plugin, Map<?, ?> description) {
        plugins.add(plugin);
        if (description.get("commands") instanceof Map<?, ?> declared) declared.forEach((name, spec) -> {
            Object aliases = spec instanceof Map<?, ?> map ? map.get("aliases") : null;
            List<String> names = aliases instanceof List<?> list ? list.stream().map(String::valueOf).toList() : aliases == null ? List.of() : List.of(String.valueOf(aliases));
            PluginCommand command = new PluginCommand(String.valueOf(name), names, plugin);
            commands.put(command.getName().toLowerCase(Locale.ROOT), command);
            for (String alias : names) commands.put(alias.toLowerCase(Locale.ROOT), command);
        });
        if (description.get("permissions") instanceof Map<?, ?> declared) declared.forEach((name, spec) ->
                permissionDefaults.put(String.valueOf(name), spec instanceof Map<?, ?> map ? String.valueOf(map.get("default")) : "op"));
    }

    /**
     * A permission nobody set falls back to its plugin.yml default; undeclared ones are for ops.
     */
    boolean permissionDefault(String permission, boolean op) {
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    /**
     * Arguments are split at runs of spaces.
     */
    void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" +");
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /**
     * The word being typed is the last argument, empty after a trailing space.
     */
    List<String> complete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException ex) {
                report("Could not pass event " + event.getClass().getSimpleName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                report("Could not pass event " + event.getClass().getSimpleName(), ex);
            }
        }
    }

    void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks.values())) {
            if (task.due > currentTick || tasks.get(task.id) != task) continue;
            if (task.period > 0) task.due += task.period; else tasks.remove(task.id);
            try {
                task.body.run();
            } catch (RuntimeException ex) {
                report("Task #" + task.id + " generated an exception", ex);
            }
        }
    }

    int scheduledTasks() { return tasks.size(); }

    void report(String what, Throwable cause) {
        out.println("[SEVERE] " + what);
        cause.printStackTrace(out);
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override
    public Player getPlayerExact(String name) {
        for (PlayerImpl player : players.values()) if (player.getName().equalsIgnoreCase(name)) return player;
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (PlayerImpl player : players.values()) if (player.getUniqueId().equals(id)) return player;
        return null;
    }

    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public ScoreboardManager getScoreboardManager() { return this; }
    /**
     * Each of the three values is the same settable field, unlike Paper, where they are averages
     * over the last 1, 5 and 15 minutes.
     */
    @Override public double[] getTPS() { return new double[] {tps, tps, tps}; }
    /**
     * Returns a fixed, settable value rather than a measured mean of recent tick times.
     */
    @Override public double getAverageTickTime() { return mspt; }
    @Override public int getCurrentTick() { return currentTick; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        return new InventoryImpl(owner, title, new ItemStack[size]);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are scanned here, unlike Bukkit, which
        // also registers handlers declared private or protected in the listener's own class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            // The plugin argument is ignored: handlers are not tied to their plugin, and the
            // plugin need not be enabled, whereas Bukkit refuses to register listeners for a
            // disabled plugin.
            if (info != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) handlers.add(new Handler(listener, method, info));
        }
        handlers.sort(Comparator.comparing(handler -> handler.info().priority()));
    }

    @Override public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    @Override
    public boolean isPluginEnabled(String name) {
        return plugins.stream().anyMatch(plugin -> plugin.getName().equals(name) && plugin.isEnabled());
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
        // The plugin argument is ignored, so tasks are scheduled even for a disabled plugin,
        // unlike Bukkit, which throws for one.
        return schedule(task, delay, Math.max(1, period)).id;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0, 0); }
    @Override public void cancelTask(int taskId) { tasks.remove(taskId); }

    /**
     * A task runs at the earliest on the next tick; a period of 0 runs it once.
     */
    private Task schedule(Runnable body, long delay, long period) {
        Task task = new Task(nextTaskId++, body, period, currentTick + Math.max(1, delay));
        tasks.put(task.id, task);
        return task;
    }

    @Override public Scoreboard getMainScoreboard() { return mainScoreboard; }
    @Override public Scoreboard getNewScoreboard() { return new ScoreboardImpl(); }

    private record Handler(Listener listener, Method method, EventHandler info) {}

    private static final class Task implements BukkitTask {
        final int id;
        final Runnable body;
        final long period;
        long due;

        Task(int id, Runnable body, long period, long due) {
            this.id = id;
            this.body = body;
            this.period = period;
            this.due = due;
        }

        @Override public int getTaskId() { return id; }
    }

    record InventoryImpl(InventoryHolder getHolder, Component title, ItemStack[] items) implements Inventory {
        @Override public int getSize() { return items.length; }
        @Override public ItemStack getItem(int slot) { return items[slot]; }
        @Override public void setItem(int slot, ItemStack item) { items[slot] = item; }
    }
}
