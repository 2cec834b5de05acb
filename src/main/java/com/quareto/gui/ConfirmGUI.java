/*
 * Shows a final 27-slot confirmation screen for a chosen punishment: a paper summary in the
 * centre, a green confirm pane to its left and a red cancel pane to its right. All values arrive
 * as strings and are only displayed; the staff name is read from the viewing player.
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

public class ConfirmGUI {

    private final QuareTo plugin;

    public ConfirmGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, String targetName, String action, String reason, String duration) {
        // The title names the action rather than the target, so the target appears only in the
        // summary lore.
        String title = ColorUtil.colorize("&8Confirm &7» &f" + action);
        Inventory inv = Bukkit.createInventory(null, 27, title);

        // Background
        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        // The filler must be placed first, because the later setItem calls overwrite slots 11, 13
        // and 15.
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);

        // Info panel
        inv.setItem(13, PunishGUI.buildItem(Material.PAPER,
                "&f&lPunishment Summary",
                Arrays.asList(
                        "&7Player: &f" + targetName,
                        "&7Action: &c" + action,
                        "&7Reason: &f" + reason,
                        "&7Duration: &e" + duration,
                        "&7Staff: &f" + staff.getName()
                )));

        // Confirm
        inv.setItem(11, PunishGUI.buildItem(Material.LIME_STAINED_GLASS_PANE,
                "&a&lCONFIRM",
                Arrays.asList("&7Click to confirm this", "&7punishment.")));

        // Cancel
        inv.setItem(15, PunishGUI.buildItem(Material.RED_STAINED_GLASS_PANE,
                "&c&lCANCEL",
                Arrays.asList("&7Click to cancel.")));

        staff.openInventory(inv);
    }
}
