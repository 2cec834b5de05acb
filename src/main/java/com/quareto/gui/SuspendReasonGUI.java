/*
 * Builds a three-row menu listing the fixed suspension reasons for a named target, with a Back
 * button.
 */
package com.quareto.gui;

import com.quareto.QuareTo;
import com.quareto.utils.ColorUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class SuspendReasonGUI {

    public static final String[] REASONS = {
            "Pending Investigation", "Pending Screenshare", "Appeal Review",
            "Security Check", "Account Verification", "Staff Investigation",
            "Temporary Access Restriction", "Custom Reason"
    };

    public SuspendReasonGUI(QuareTo plugin) {}

    public void open(Player staff, String targetName) {
        Inventory inv = Bukkit.createInventory(null, 27,
                ColorUtil.colorize("&8Suspend Reason &7» &f" + targetName));

        // The counter is checked after each increment. Reasons 0–6 land on slots 10–16, then 17
        // jumps to 19, where Custom Reason goes.
        int slot = 10;
        for (String reason : REASONS) {
            inv.setItem(slot++, PunishGUI.buildItem(Material.ORANGE_TERRACOTTA, "&6" + reason,
                    List.of("&7Select this suspension reason.")));
            if (slot == 17) slot = 19; // Skip border columns
        }

        // Back is placed after the loop. An eleventh reason would reach slot 22 and be covered by
        // it.
        inv.setItem(22, PunishGUI.buildItem(Material.ARROW, "&7Back",
                List.of("&7Return to punish menu.")));

        staff.openInventory(inv);
    }
}
