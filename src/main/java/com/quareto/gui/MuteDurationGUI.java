/*
 * Opens a 27-slot menu for picking a mute duration once a reason is chosen, reading the duration
 * tables held in MuteReasonGUI. The reason appears only in each button's lore, and nothing is
 * stored here.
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

public class MuteDurationGUI {

    private final QuareTo plugin;

    public MuteDurationGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, String targetName, String reason) {
        String title = ColorUtil.colorize("&8Mute Duration &7» &f" + targetName);
        Inventory inv = Bukkit.createInventory(null, 27, title);
        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        // mats and slots hold four entries each and are indexed by position in
        // MuteReasonGUI.MUTE_DURATIONS, so that array cannot grow past four without extending
        // both.
        Material[] mats = {Material.OAK_SIGN, Material.BIRCH_SIGN, Material.SPRUCE_SIGN, Material.JUNGLE_SIGN};
        int[] slots = {10, 12, 14, 16};
        for (int i = 0; i < MuteReasonGUI.MUTE_DURATIONS.length; i++) {
            inv.setItem(slots[i], PunishGUI.buildItem(mats[i],
                    "&e" + MuteReasonGUI.MUTE_DURATION_LABELS[i],
                    Arrays.asList("&7Duration: &f" + MuteReasonGUI.MUTE_DURATION_LABELS[i],
                            "&7Reason: &f" + reason, "", "&eClick to select")));
        }
        inv.setItem(22, PunishGUI.buildItem(Material.ARROW, "&7Back", List.of("&7Return to reason selection.")));
        staff.openInventory(inv);
    }
}
