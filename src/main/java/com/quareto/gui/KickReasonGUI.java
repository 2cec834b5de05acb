/*
 * Opens a 27-slot menu with six numbered kick reasons and a back arrow in slot 22. It only builds
 * and shows the inventory and keeps no selection.
 */
package com.quareto.gui;

import com.quareto.QuareTo;
import com.quareto.utils.ColorUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class KickReasonGUI {

    private final QuareTo plugin;

    /**
     * Index-aligned with KICK_MATERIALS and the slots in open, so all three must keep six entries;
     * "Other" at index 5 is labelled "6. Other".
     */
    public static final String[] KICK_REASONS = {
            "Disruptive Behaviour", "Spam", "Investigation", "Event Interference",
            "Staff Instruction Ignored", "Other"
    };

    private static final Material[] KICK_MATERIALS = {
            Material.BLAZE_ROD, Material.PAPER, Material.SPYGLASS,
            Material.FIREWORK_ROCKET, Material.LEAD, Material.BARREL
    };

    public KickReasonGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, String targetName) {
        String title = ColorUtil.colorize("&8Kick Reason &7» &f" + targetName);
        Inventory inv = Bukkit.createInventory(null, 27, title);
        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        // Three slots sit on each side of the centre slot 13, which is left as filler above the
        // back arrow.
        int[] slots = {10, 11, 12, 14, 15, 16};
        for (int i = 0; i < KICK_REASONS.length; i++) {
            inv.setItem(slots[i], PunishGUI.buildItem(KICK_MATERIALS[i],
                    "&a" + (i + 1) + ". " + KICK_REASONS[i],
                    Arrays.asList("&eClick to select this reason")));
        }
        inv.setItem(22, PunishGUI.buildItem(Material.ARROW, "&7Back", List.of("&7Return to punish menu.")));
        staff.openInventory(inv);
    }
}
