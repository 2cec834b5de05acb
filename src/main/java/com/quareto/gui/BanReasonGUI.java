/*
 * Opens a 27-slot menu listing eight numbered ban reasons for a target, each with its own
 * material, plus a back arrow in slot 22. Nothing is stored, and the menu is rebuilt on every
 * call.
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

public class BanReasonGUI {

    private final QuareTo plugin;

    /**
     * Matched by index with BAN_MATERIALS and the slots in open, so the lengths must agree; the
     * shown number is the index plus one, e.g. "Griefing" at index 5 is labelled "6. Griefing".
     */
    public static final String[] BAN_REASONS = {
            "Hacking / Cheating", "X-Ray", "Exploiting Bugs", "Duplication",
            "PvP Hacks", "Griefing", "Ban Evasion", "Severe Rule Violation"
    };

    private static final Material[] BAN_MATERIALS = {
            Material.DIAMOND_SWORD, Material.SPYGLASS, Material.REDSTONE, Material.CHEST,
            Material.GOLDEN_SWORD, Material.TNT, Material.ENDER_PEARL, Material.BOOK
    };

    public BanReasonGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, String targetName) {
        String title = ColorUtil.colorize("&8Ban Reason &7» &f" + targetName);
        Inventory inv = Bukkit.createInventory(null, 27, title);
        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        // Seven slots fill the middle row (10 to 16) and the eighth drops to slot 21, beside the
        // back arrow at 22.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 21};
        for (int i = 0; i < BAN_REASONS.length; i++) {
            inv.setItem(slots[i], PunishGUI.buildItem(BAN_MATERIALS[i],
                    "&c" + (i + 1) + ". " + BAN_REASONS[i],
                    Arrays.asList("&eClick to select this reason")));
        }
        inv.setItem(22, PunishGUI.buildItem(Material.ARROW, "&7Back", List.of("&7Return to punish menu.")));
        staff.openInventory(inv);
    }
}
