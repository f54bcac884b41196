// Stand-in for a Paper server's player (not part of the plugin), written from what IxroRix calls: it records what the player is shown.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.GameMode;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.scoreboard.Scoreboard;

final class PlayerImpl implements Player {
    private final ServerImpl server;
    private final String name;
    private final UUID id;
    final Map<String, Boolean> permissions = new HashMap<>();
    final List<String> chat = new ArrayList<>();
    final Set<BossBar> bossBars = new LinkedHashSet<>();
    String world = "world";
    double health = 20.0;
    double maxHealth = 20.0;
    int level;
    GameMode gameMode = GameMode.SURVIVAL;
    boolean op;
    Scoreboard scoreboard;
    Component listName;
    int listOrder;
    Component header = Component.empty();
    Component footer = Component.empty();
    Component actionBar;
    Inventory openInventory;

    /**
     * The id is the one an offline-mode server gives the name, so it stays the same across starts.
     */
    PlayerImpl(ServerImpl server, String name) {
        this.server = server;
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.scoreboard = server.getMainScoreboard();
        this.listName = Component.text(name);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }

    @Override
    public World getWorld() {
        String current = world;
        return () -> current;
    }

    @Override public double getHealth() { return health; }
    @Override public double getMaxHealth() { return maxHealth; }
    @Override public int getLevel() { return level; }
    @Override public GameMode getGameMode() { return gameMode; }

    /**
     * What was granted or taken wins; otherwise the permission's default applies.
     */
    @Override
    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        return set != null ? set : server.permissionDefault(permission, op);
    }

    @Override
    public void sendMessage(String message) {
        chat.add(message);
        server.out.println(name + " <- " + message);
    }

    @Override public void sendMessage(Component message) { sendMessage(ServerImpl.MINI.serialize(message)); }
    @Override public void sendActionBar(Component message) { actionBar = message; }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    @Override public void showBossBar(BossBar bar) { bossBars.add(bar); }
    @Override public void hideBossBar(BossBar bar) { bossBars.remove(bar); }
    @Override public Scoreboard getScoreboard() { return scoreboard; }
    @Override public void setScoreboard(Scoreboard scoreboard) { this.scoreboard = scoreboard; }
    @Override public void playerListName(Component name) { listName = name == null ? Component.text(this.name) : name; }
    @Override public void setPlayerListOrder(int order) { listOrder = order; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryOpenEvent fires and the returned view is never null, unlike Paper, where a
        // listener that cancels the open makes this return null.
        openInventory = inventory;
        return () -> inventory;
    }
}
