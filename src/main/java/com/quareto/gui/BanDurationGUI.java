/*
 * Builds a 27-slot chest menu where a staff member picks how long to ban a target once a reason
 * has been chosen. The reason appears only in each button's lore, and the class stores no
 * selection state of its own.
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

public class BanDurationGUI {

    private final QuareTo plugin;

    /**
     * Index-aligned with BAN_DURATION_LABELS and DURATION_MATERIALS, so index 3 pairs "permanent"
     * with "Permanent" and a netherite ingot; all three arrays must keep the same length and
     * order.
     */
    public static final String[] BAN_DURATIONS = {"1d", "7d", "30d", "permanent"};
    public static final String[] BAN_DURATION_LABELS = {"1 Day", "7 Days", "30 Days", "Permanent"};

    private static final Material[] DURATION_MATERIALS = {
            Material.OAK_SIGN, Material.BIRCH_SIGN, Material.DARK_OAK_SIGN, Material.NETHERITE_INGOT
    };

    public BanDurationGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, String targetName, String reason) {
        String title = ColorUtil.colorize("&8Ban Duration &7» &f" + targetName);
        Inventory inv = Bukkit.createInventory(null, 27, title);

        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        // The filler goes in first because the later setItem calls overwrite the button slots.
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // Four evenly spaced middle-row slots, one per duration; a fifth duration would read past
        // this array.
        int[] slots = {10, 12, 14, 16};
        for (int i = 0; i < BAN_DURATIONS.length; i++) {
            inv.setItem(slots[i], PunishGUI.buildItem(DURATION_MATERIALS[i],
                    "&e" + BAN_DURATION_LABELS[i],
                    Arrays.asList("&7Duration: &f" + BAN_DURATION_LABELS[i],
                            "&7Reason: &f" + reason, "", "&eClick to select")));
        }

        inv.setItem(22, PunishGUI.buildItem(Material.ARROW, "&7Back", List.of("&7Return to reason selection.")));

        staff.openInventory(inv);
    }
}
