// Stand-in for the Paper API, written from what IxroRix calls; a Paper server provides the real one.
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}
