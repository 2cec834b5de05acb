// Stand-in for the Paper API (not the real server): the owner of an inventory; QuareTo's menus
// have none.
package org.bukkit.inventory;

public interface InventoryHolder {
}
