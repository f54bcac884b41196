package com.ixrorix.gui;

import com.ixrorix.IxroRix;
import com.ixrorix.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/**
 * The /sb gui editor: a chest with one item per loaded profile (name tag), scoreboard (sign) and
 * TAB layout (book), named by id. A click makes the entry active through the same ConfigManager
 * calls and runtime reloads as /sb profile, /sb board and /sb tab.
 */
public final class EditorGUI implements Listener {
    private final IxroRix plugin;
    private final MiniMessage mini = MiniMessage.miniMessage();

    public EditorGUI(IxroRix plugin) {
        this.plugin = plugin;
    }

    public void open(Player player) {
        ConfigManager config = plugin.getConfigManager();
        Menu menu = new Menu();
        config.profiles().keySet().stream().sorted().forEach(id -> menu.add(Material.NAME_TAG, id));
        config.boards().keySet().stream().sorted().forEach(id -> menu.add(Material.OAK_SIGN, id));
        config.tabs().keySet().stream().sorted().forEach(id -> menu.add(Material.BOOK, id));
        // A chest holds 9 to 54 slots in rows of 9; entries past the last slot are not shown.
        int size = Math.min(54, Math.max(9, (menu.ids.size() + 8) / 9 * 9));
        menu.inventory = Bukkit.createInventory(menu, size, mini.deserialize("<dark_aqua>IxroRix Editor"));
        for (int slot = 0; slot < Math.min(size, menu.ids.size()); slot++) {
            ItemStack item = new ItemStack(menu.kinds.get(slot));
            String id = menu.ids.get(slot);
            item.editMeta(meta -> meta.displayName(Component.text(id)));
            menu.inventory.setItem(slot, item);
        }
        player.openInventory(menu.inventory);
    }

    /**
     * Every click in the editor is cancelled, so no item can be taken; only a click on an entry acts.
     */
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu menu)) return;
        event.setCancelled(true);
        int slot = event.getRawSlot();
        ItemStack item = event.getCurrentItem();
        if (item == null || slot >= menu.ids.size() || !(event.getWhoClicked() instanceof Player player)) return;
        String id = menu.ids.get(slot);
        ConfigManager config = plugin.getConfigManager();
        switch (item.getType()) {
            case NAME_TAG -> {
                if (!config.setActiveProfile(id)) { tell(player, "messages.profile-invalid", "<red>Profile <white>%id%<red> is disabled or references a missing scoreboard/TAB.", id); return; }
                plugin.getScoreboards().reloadRuntime();
                plugin.getTab().reloadRuntime();
                tell(player, "messages.profile-changed", "<green>Global profile changed to <white>%id%<green> (TAB + Scoreboard).", id);
            }
            case OAK_SIGN -> {
                if (!config.setDefaultBoard(id)) { player.sendMessage(mini.deserialize("<red>Unknown scoreboard: <white>" + id)); return; }
                plugin.getScoreboards().reloadRuntime();
                tell(player, "messages.board-changed", "<green>Global scoreboard changed to <white>%id%<green>.", id);
            }
            case BOOK -> {
                if (!config.setDefaultTab(id)) { player.sendMessage(mini.deserialize("<red>Unknown TAB: <white>" + id)); return; }
                plugin.getTab().reloadRuntime();
                tell(player, "messages.tab-changed", "<green>Global TAB changed to <white>%id%<green>.", id);
            }
        }
    }

    private void tell(Player player, String path, String fallback, String id) {
        FileConfiguration main = plugin.getConfigManager().main();
        player.sendMessage(mini.deserialize(main.getString("messages.prefix", "") + main.getString(path, fallback).replace("%id%", id)));
    }

    /**
     * Marks the editor's inventory and remembers which entry each slot holds.
     */
    private static final class Menu implements InventoryHolder {
        private final List<Material> kinds = new ArrayList<>();
        private final List<String> ids = new ArrayList<>();
        private Inventory inventory;

        private void add(Material kind, String id) {
            kinds.add(kind);
            ids.add(id);
        }

        @Override
        public Inventory getInventory() { return inventory; }
    }
}
