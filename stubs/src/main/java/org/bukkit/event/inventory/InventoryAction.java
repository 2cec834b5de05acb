// Stand-in for the Paper API (not the real server): what a click does with the items, the ones the
// stand-in's launcher can make.
package org.bukkit.event.inventory;

public enum InventoryAction {
    PICKUP_ALL, PICKUP_HALF, MOVE_TO_OTHER_INVENTORY, COLLECT_TO_CURSOR
}
