/*
 * Opens a 27-slot menu of eight numbered mute reasons with a back arrow. The class also holds the
 * mute duration codes and labels that MuteDurationGUI reads.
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

public class MuteReasonGUI {

    private final QuareTo plugin;

    /**
     * Matched by index with MUTE_MATERIALS and the slots in open; "Threats" at index 6 is shown as
     * "7. Threats".
     */
    public static final String[] MUTE_REASONS = {
            "Chat Spam", "Advertising", "Toxic Behaviour", "Harassment",
            "Offensive Language", "Caps Abuse", "Threats", "Inappropriate Content"
    };

    private static final Material[] MUTE_MATERIALS = {
            Material.PAPER, Material.COMPASS, Material.SUGAR_CANE, Material.TRIPWIRE_HOOK,
            Material.POISONOUS_POTATO, Material.BOOK, Material.BLAZE_POWDER, Material.WRITTEN_BOOK
    };

    /**
     * Codes pair with MUTE_DURATION_LABELS by index, e.g. "1h" with "1 Hour". MuteDurationGUI lays
     * them out in four fixed slots, so both arrays must stay the same length.
     */
    public static final String[] MUTE_DURATIONS = {"10m", "1h", "1d", "7d"};
    public static final String[] MUTE_DURATION_LABELS = {"10 Minutes", "1 Hour", "1 Day", "7 Days"};

    public MuteReasonGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, String targetName) {
        String title = ColorUtil.colorize("&8Mute Reason &7» &f" + targetName);
        Inventory inv = Bukkit.createInventory(null, 27, title);
        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < 27; i++) inv.setItem(i, filler);
        // Same layout as the ban reason menu: the middle row from 10 to 16, then slot 21 next to
        // the back arrow at 22.
        int[] slots = {10, 11, 12, 13, 14, 15, 16, 21};
        for (int i = 0; i < MUTE_REASONS.length; i++) {
            inv.setItem(slots[i], PunishGUI.buildItem(MUTE_MATERIALS[i],
                    "&e" + (i + 1) + ". " + MUTE_REASONS[i],
                    Arrays.asList("&eClick to select this reason")));
        }
        inv.setItem(22, PunishGUI.buildItem(Material.ARROW, "&7Back", List.of("&7Return to punish menu.")));
        staff.openInventory(inv);
    }
}
