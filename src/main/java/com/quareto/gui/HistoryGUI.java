/*
 * Renders a 54-slot history browser for one player, split into eight pages: active and expired
 * punishments, warnings, reports, notes, automod actions, suspensions and alternate accounts. open
 * lays down filler, draws a tab for each page, fills the content grid from the database,
 * suspension or alt managers, then adds back and close buttons. It records the target and page for
 * the staff member in GUIManager and then shows the inventory. Each record type has its own
 * builder that turns one record into an item with lore.
 */
package com.quareto.gui;

import com.quareto.QuareTo;
import com.quareto.models.AltAccount;
import com.quareto.models.Punishment;
import com.quareto.models.Report;
import com.quareto.models.StaffNote;
import com.quareto.models.Suspension;
import com.quareto.models.Warning;
import com.quareto.utils.ColorUtil;
import com.quareto.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class HistoryGUI {

    private final QuareTo plugin;

    /**
     * Declaration order matters because openPageTabs pairs values() by index with its material,
     * slot and label arrays. A new constant needs entries there, and getPageLabel's switch
     * expression will not compile without a case for it.
     */
    public enum HistoryPage {
        ACTIVE_PUNISHMENTS,
        EXPIRED_PUNISHMENTS,
        WARNINGS,
        REPORTS,
        NOTES,
        AUTOMOD,
        SUSPENSIONS,
        ALTS
    }

    public HistoryGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, OfflinePlayer target, HistoryPage page) {
        // OfflinePlayer.getName can return null for a player the server has no name for, so
        // "Unknown" keeps the title readable.
        String targetName = target.getName() != null ? target.getName() : "Unknown";
        String title = ColorUtil.colorize("&8History &7» &f" + targetName + " &8[" + getPageLabel(page) + "&8]");
        Inventory inv = Bukkit.createInventory(null, 54, title);

        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        // Page tabs
        openPageTabs(inv, page);
        fillContent(inv, target, page);

        // Navigation
        inv.setItem(45, PunishGUI.buildItem(Material.ARROW, "&7Back", List.of("&7Return to punish menu.")));
        inv.setItem(49, PunishGUI.buildItem(Material.BARRIER, "&cClose", List.of("&7Close history.")));

        // Both values are keyed by the staff member's UUID, so each viewer keeps their own target
        // and page outside the inventory itself.
        GUIManager.setHistoryTarget(staff.getUniqueId(), target.getUniqueId());
        GUIManager.setHistoryPage(staff.getUniqueId(), page);
        staff.openInventory(inv);
    }

    /**
     * Each tab uses its own material unless it is the current page, which is drawn as a lime pane
     * with a bold green name and "Current page" lore.
     */
    private void openPageTabs(Inventory inv, HistoryPage current) {
        HistoryPage[] pages = HistoryPage.values();
        Material[] tabMaterials = {
                Material.RED_STAINED_GLASS_PANE,
                Material.ORANGE_STAINED_GLASS_PANE,
                Material.YELLOW_STAINED_GLASS_PANE,
                Material.LEAD,
                Material.WRITABLE_BOOK,
                Material.REDSTONE,
                Material.CHAIN,
                Material.ENDER_EYE
        };
        // Six tabs fill the bottom row around the back button at 45 and the close button at 49;
        // the last two take the edges of row four, slots 36 and 44, which lie outside the content
        // grid.
        int[] tabSlots = {46, 47, 48, 50, 51, 52, 36, 44};
        String[] tabLabels = {
                "Current Bans/Mutes", "Expired", "Warnings", "Reports",
                "Notes", "AutoMod", "Suspensions", "Alternate Accounts"
        };

        for (int i = 0; i < pages.length; i++) {
            Material mat = (pages[i] == current) ? Material.LIME_STAINED_GLASS_PANE : tabMaterials[i];
            inv.setItem(tabSlots[i], PunishGUI.buildItem(mat,
                    (pages[i] == current ? "&a&l" : "&7") + tabLabels[i],
                    List.of(pages[i] == current ? "&aCurrent page" : "&eClick to view")));
        }
    }

    /**
     * Collects one item per record for the chosen page, then places them left to right and top to
     * bottom in the inner grid.
     */
    private void fillContent(Inventory inv, OfflinePlayer target, HistoryPage page) {
        List<ItemStack> items = new ArrayList<>();

        switch (page) {
            case ACTIVE_PUNISHMENTS -> {
                List<Punishment> actives = plugin.getDatabaseManager().getActivePunishments(target.getUniqueId());
                for (Punishment p : actives) items.add(buildPunishmentItem(p, true));
            }
            case EXPIRED_PUNISHMENTS -> {
                List<Punishment> expired = plugin.getDatabaseManager().getExpiredPunishments(target.getUniqueId());
                for (Punishment p : expired) items.add(buildPunishmentItem(p, false));
            }
            case WARNINGS -> {
                List<Warning> warnings = plugin.getDatabaseManager().getWarnings(target.getUniqueId());
                for (Warning w : warnings) items.add(buildWarningItem(w));
            }
            case REPORTS -> {
                List<Report> reports = plugin.getDatabaseManager().getReportsByPlayer(target.getUniqueId());
                for (Report r : reports) items.add(buildReportItem(r));
            }
            case NOTES -> {
                List<StaffNote> notes = plugin.getDatabaseManager().getNotes(target.getUniqueId());
                for (StaffNote n : notes) items.add(buildNoteItem(n));
            }
            case AUTOMOD -> {
                List<String[]> automodActions = plugin.getDatabaseManager().getAutoModActions(target.getUniqueId());
                for (String[] action : automodActions) items.add(buildAutoModItem(action));
            }
            case SUSPENSIONS -> {
                List<Suspension> suspensions = plugin.getSuspensionManager().getSuspensions(target.getUniqueId());
                for (Suspension suspension : suspensions) items.add(buildSuspensionItem(suspension));
            }
            case ALTS -> {
                List<AltAccount> alts = plugin.getAltManager().getKnownAlts(target);
                for (AltAccount alt : alts) items.add(buildAltItem(alt));
            }
        }

        // An empty list puts a single barrier in the centre slot 22 naming the page, e.g. "No
        // &6Warnings&7 records found."
        if (items.isEmpty()) {
            inv.setItem(22, PunishGUI.buildItem(Material.BARRIER,
                    "&7No records found",
                    List.of("&7No " + getPageLabel(page) + "&7 records found.")));
        } else {
            // Rows two to five without the border columns give 28 slots; records past the 28th are
            // not placed, so only the first 28 in list order appear.
            int[] contentSlots = {10,11,12,13,14,15,16, 19,20,21,22,23,24,25, 28,29,30,31,32,33,34, 37,38,39,40,41,42,43};
            for (int i = 0; i < Math.min(items.size(), contentSlots.length); i++) {
                inv.setItem(contentSlots[i], items.get(i));
            }
        }
    }

    /**
     * Active entries get solid icons (a barrier for a ban, a name tag for a mute) and expired ones
     * get a coloured pane; kicks always use iron boots and any other type uses paper.
     */
    private ItemStack buildPunishmentItem(Punishment p, boolean active) {
        Material mat = switch (p.getType()) {
            case BAN -> active ? Material.BARRIER : Material.RED_STAINED_GLASS_PANE;
            case MUTE -> active ? Material.NAME_TAG : Material.ORANGE_STAINED_GLASS_PANE;
            case KICK -> Material.IRON_BOOTS;
            default -> Material.PAPER;
        };
        // The status is looked up for the punished player, so every item on the page shows the
        // same value.
        String status = plugin.getPlayerStatusManager().getDisplayStatus(p.getPlayerUUID());

        // For an expired entry, the last lore line is an empty string instead of an expiry, which
        // leaves a blank line.
        return PunishGUI.buildItem(mat,
                "&f" + p.getType().name(),
                Arrays.asList(
                        "&7Player Status: &f" + status,
                        "&7ID: &f" + p.getId(),
                        "&7Reason: &f" + p.getReason(),
                        "&7Duration: &f" + (p.isPermanent() ? "Permanent" : p.getFormattedDuration()),
                        "&7Staff: &f" + p.getStaffName(),
                        "&7Date: &f" + p.getFormattedDate(),
                        "&7Source: &f" + p.getSource().name(),
                        active ? "&7Expires: &f" + p.getFormattedExpiry() : ""
                ));
    }

    private ItemStack buildSuspensionItem(Suspension suspension) {
        // Only a suspension that is flagged active and not yet expired reads "SUSPENDED"; every
        // other one shows "OFFLINE".
        String status = suspension.isActive() && !suspension.isExpired() ? "SUSPENDED" : "OFFLINE";
        return PunishGUI.buildItem(Material.CHAIN,
                "&6SUSPENSION &f" + suspension.getFormattedDate(),
                Arrays.asList(
                        "&7Player Status: &f" + status,
                        "&7ID: &f" + suspension.getId(),
                        "&7Reason: &f" + suspension.getReason(),
                        "&7Duration: &f" + suspension.getFormattedDuration(),
                        "&7Staff: &f" + suspension.getStaffName(),
                        "&7Date: &f" + suspension.getFormattedDate(),
                        "&7Expires: &f" + suspension.getFormattedExpiry(),
                        "&7Source: &f" + suspension.getSource().name()
                ));
    }

    private ItemStack buildAltItem(AltAccount alt) {
        // Status is looked up with the alt's own UUID rather than the target's, so each alt shows
        // its own state.
        String status = plugin.getPlayerStatusManager().getDisplayStatus(alt.getUuid());
        return PunishGUI.buildItem(Material.PLAYER_HEAD,
                "&bALT &f" + alt.getName(),
                Arrays.asList(
                        "&7Status: &f" + status,
                        "&7UUID: &f" + alt.getUuid(),
                        "&7Shared IP: &f" + alt.getIp(),
                        "&7First Join: &f" + TimeUtil.formatDate(alt.getFirstJoin()),
                        "&7Last Join: &f" + alt.getFormattedLastJoin(),
                        "&7Join Count: &f" + alt.getJoinCount()
                ));
    }

    private ItemStack buildWarningItem(Warning w) {
        return PunishGUI.buildItem(Material.PAPER,
                "&6[WARN] &f" + w.getFormattedDate(),
                Arrays.asList(
                        "&7ID: &f" + w.getId(),
                        "&7Reason: &f" + w.getReason(),
                        "&7Staff: &f" + w.getStaffName(),
                        "&7Date: &f" + w.getFormattedDate(),
                        "&7Source: &f" + w.getSource().name()
                ));
    }

    /**
     * The report status appears in both the name and the lore, and the reporter's name is listed
     * rather than the reported player's.
     */
    private ItemStack buildReportItem(Report r) {
        return PunishGUI.buildItem(Material.LEAD,
                "&f[REPORT] &7" + r.getStatus().name(),
                Arrays.asList(
                        "&7ID: &f" + r.getId(),
                        "&7Reporter: &f" + r.getReporterName(),
                        "&7Reason: &f" + r.getReason(),
                        "&7Date: &f" + r.getFormattedDate(),
                        "&7Status: &f" + r.getStatus().name()
                ));
    }

    /**
     * The note text is the first lore line, with an empty line separating it from the staff and
     * date lines; it is not truncated.
     */
    private ItemStack buildNoteItem(StaffNote n) {
        return PunishGUI.buildItem(Material.WRITABLE_BOOK,
                "&d[NOTE] &7by " + n.getStaffName(),
                Arrays.asList(
                        "&f" + n.getContent(),
                        "",
                        "&7Staff: &f" + n.getStaffName(),
                        "&7Date: &f" + n.getFormattedDate()
                ));
    }

    /**
     * Needs at least four entries, with index 3 parseable as a long. A shorter array throws
     * ArrayIndexOutOfBoundsException, and a non-numeric timestamp throws NumberFormatException.
     */
    private ItemStack buildAutoModItem(String[] action) {
        // action: [violation_type, action_taken, message, timestamp]
        return PunishGUI.buildItem(Material.REDSTONE,
                "&c[AUTOMOD] &f" + action[0],
                Arrays.asList(
                        "&7Violation: &f" + action[0],
                        "&7Action: &f" + action[1],
                        "&7Message: &7\"&f" + truncate(action[2], 30) + "&7\"",
                        "&7Date: &f" + TimeUtil.formatDate(Long.parseLong(action[3]))
                ));
    }

    /**
     * Returns the colour-coded short label used both in the window title and in the empty-page
     * message.
     */
    private String getPageLabel(HistoryPage page) {
        return switch (page) {
            case ACTIVE_PUNISHMENTS -> "&cCurrent";
            case EXPIRED_PUNISHMENTS -> "&8Expired";
            case WARNINGS -> "&6Warnings";
            case REPORTS -> "&fReports";
            case NOTES -> "&dNotes";
            case AUTOMOD -> "&cAutoMod";
            case SUSPENSIONS -> "&6Suspensions";
            case ALTS -> "&bAlts";
        };
    }

    /**
     * A null string yields "", and a longer string keeps its first maxLen characters plus "...".
     * For example, a 40-character message with maxLen 30 becomes 33 characters.
     */
    private String truncate(String s, int maxLen) {
        if (s == null) return "";
        return s.length() > maxLen ? s.substring(0, maxLen) + "..." : s;
    }
}
