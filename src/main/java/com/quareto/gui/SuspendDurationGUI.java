/*
 * Builds a three-row menu of suspension lengths for a named target, repeating the chosen reason on
 * every option.
 */
package com.quareto.gui;

import com.quareto.QuareTo;
import com.quareto.utils.ColorUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class SuspendDurationGUI {

    /**
     * LABELS and DURATIONS are parallel: index 3 is 1 Day and 1d. Both arrays must keep the same
     * length and order.
     */
    public static final String[] LABELS    = {
            "1 Hour", "6 Hours", "12 Hours", "1 Day", "3 Days", "7 Days", "14 Days", "30 Days", "Permanent"
    };
    public static final String[] DURATIONS = {
            "1h", "6h", "12h", "1d", "3d", "7d", "14d", "30d", "permanent"
    };

    public SuspendDurationGUI(QuareTo plugin) {}

    public void open(Player staff, String targetName, String reason) {
        Inventory inv = Bukkit.createInventory(null, 27,
                ColorUtil.colorize("&8Suspend Duration &7» &f" + targetName));

        int slot = 9;
        // The nine labels fill the middle row, 9–17, so slot 9 + i shows LABELS[i]. Other slots
        // stay empty because no filler is drawn.
        for (String label : LABELS) {
            inv.setItem(slot++, PunishGUI.buildItem(Material.CLOCK, "&e" + label,
                    List.of("&7Reason: &f" + reason, "&eClick to continue")));
        }

        inv.setItem(22, PunishGUI.buildItem(Material.ARROW, "&7Back",
                List.of("&7Return to reason selection.")));

        staff.openInventory(inv);
    }
}
