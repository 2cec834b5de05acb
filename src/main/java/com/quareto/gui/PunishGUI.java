/*
 * Builds the six-row punishment menu a staff member sees for one target player, then opens it for
 * them. open fills every slot with a blank gray pane. It then overwrites fixed slots with the
 * target's head, permission-gated action buttons, info buttons and a close arrow. It records the
 * staff-to-target pairing in GUIManager just before opening. buildItem is the static item factory
 * that the report and suspend menus in this package also call.
 */
package com.quareto.gui;

import com.quareto.QuareTo;
import com.quareto.utils.ColorUtil;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class PunishGUI {

    private final QuareTo plugin;
    /**
     * Six rows of nine slots. The slots below rely on this size: 4 is the middle of the top row
     * and 49 the middle of the bottom row (45–53).
     */
    private static final int SIZE = 54;

    public PunishGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, OfflinePlayer target) {
        // getName may be null, so the title falls back to Unknown. buildHead uses the same
        // fallback.
        String title = ColorUtil.colorize("&8Punish &7» &f" + (target.getName() != null ? target.getName() : "Unknown"));
        Inventory inv = Bukkit.createInventory(null, SIZE, title);

        ItemStack filler = buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        // Filling all 54 slots first means any slot not set below shows a blank-named pane instead
        // of staying empty.
        for (int i = 0; i < SIZE; i++) inv.setItem(i, filler);

        // Player head in center top
        ItemStack head = buildHead(target);
        inv.setItem(4, head);

        // --- Row 2: Actions ---
        // Slot 10 — BAN
        if (staff.hasPermission("quareto.mod")) {
            // BAN, WARN, KICK and SUSPEND need quareto.mod, while MUTE needs only quareto.helper.
            // Without the permission, the slot gets a pane of the filler's material, told apart
            // only by its name.
            inv.setItem(10, buildItem(Material.BARRIER, "&c&lBAN",
                    Arrays.asList("&7Permanently or temporarily", "&7ban this player.", "", "&eClick to continue")));
        } else {
            inv.setItem(10, buildItem(Material.GRAY_STAINED_GLASS_PANE, "&8&lBAN &7(No Permission)",
                    Arrays.asList("&7You don't have permission", "&7to ban players.")));
        }

        // Slot 12 — MUTE
        if (staff.hasPermission("quareto.helper")) {
            inv.setItem(12, buildItem(Material.NAME_TAG, "&e&lMUTE",
                    Arrays.asList("&7Prevent this player", "&7from chatting.", "", "&eClick to continue")));
        } else {
            inv.setItem(12, buildItem(Material.GRAY_STAINED_GLASS_PANE, "&8&lMUTE &7(No Permission)", List.of()));
        }

        // Slot 14 — WARN
        if (staff.hasPermission("quareto.mod")) {
            inv.setItem(14, buildItem(Material.PAPER, "&6&lWARN",
                    Arrays.asList("&7Issue an official warning", "&7to this player.", "", "&eClick to continue")));
        } else {
            inv.setItem(14, buildItem(Material.GRAY_STAINED_GLASS_PANE, "&8&lWARN &7(No Permission)", List.of()));
        }

        // Slot 16 — KICK
        if (staff.hasPermission("quareto.mod")) {
            inv.setItem(16, buildItem(Material.IRON_BOOTS, "&a&lKICK",
                    Arrays.asList("&7Remove this player", "&7from the server.", "", "&eClick to continue")));
        } else {
            inv.setItem(16, buildItem(Material.GRAY_STAINED_GLASS_PANE, "&8&lKICK &7(No Permission)", List.of()));
        }

        // --- Row 4: Info ---
        // Slot 28 — HISTORY
        inv.setItem(28, buildItem(Material.BOOK, "&b&lHISTORY",
                Arrays.asList("&7View punishment history", "&7for this player.", "", "&eClick to open")));

        // Slot 30 — NOTES
        inv.setItem(30, buildItem(Material.WRITABLE_BOOK, "&d&lNOTES",
                Arrays.asList("&7View and manage notes", "&7for this player.", "", "&eClick to open")));

        // Slot 32 — REPORTS
        inv.setItem(32, buildItem(Material.LEAD, "&f&lREPORTS",
                Arrays.asList("&7View reports submitted", "&7against this player.", "", "&eClick to open")));

        // Slot 34 — SUSPEND
        if (staff.hasPermission("quareto.mod")) {
            inv.setItem(34, buildItem(Material.CHAIN, "&6&lSUSPEND",
                    Arrays.asList("&7Suspend for investigation,", "&7screenshare, or account review.",
                            "", "&eClick to continue")));
        } else {
            inv.setItem(34, buildItem(Material.GRAY_STAINED_GLASS_PANE, "&8&lSUSPEND &7(No Permission)", List.of()));
        }

        // --- Row 6: Close ---
        inv.setItem(49, buildItem(Material.ARROW, "&cClose", List.of("&7Close this menu.")));

        // Keyed by UUIDs, not names. The pairing is stored before the menu appears.
        GUIManager.setPunishTarget(staff.getUniqueId(), target.getUniqueId());
        staff.openInventory(inv);
    }

    private ItemStack buildHead(OfflinePlayer target) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        // The null check covers getItemMeta returning null; in that case a plain head with no name
        // or lore is returned.
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        if (meta != null) {
            meta.setOwningPlayer(target);
            meta.setDisplayName(ColorUtil.colorize(
                    "&f&l" + (target.getName() != null ? target.getName() : "Unknown")));
            // The status text is looked up by UUID and shown as the second lore line, under the
            // UUID.
            String status = plugin.getPlayerStatusManager().getDisplayStatus(target.getUniqueId());
            meta.setLore(Arrays.asList(
                    ColorUtil.colorize("&7UUID: &f" + target.getUniqueId()),
                    ColorUtil.colorize("&7Status: &f" + status)
            ));
            skull.setItemMeta(meta);
        }
        return skull;
    }

    /** Shared helper — also used by the other GUI classes. */
    public static ItemStack buildItem(Material mat, String name, List<String> lore) {
        // The name and each lore line go through ColorUtil.colorize, so callers pass &-coded text.
        // lore must be non-null. An empty list skips setLore, which is how the filler and some
        // no-permission panes get no lore.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(ColorUtil.colorize(name));
            if (!lore.isEmpty()) {
                meta.setLore(lore.stream().map(ColorUtil::colorize).toList());
            }
            item.setItemMeta(meta);
        }
        return item;
    }
}
