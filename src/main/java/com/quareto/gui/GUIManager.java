/*
 * Drives the staff moderation menus: it listens for inventory clicks, drags and closes, recognises
 * its own menus by their colour-stripped titles, and routes each click by title and the clicked
 * item's plain display name. A punishment is built as a step-by-step flow (action, then reason,
 * then duration where one applies, then confirmation), and the choices are held in static
 * per-viewer maps keyed by the staff member's UUID. On confirmation it calls the plugin's
 * punishment or suspension manager and then clears that viewer's pending choices. History and
 * reports menus are handled the same way, with report entries claimed, closed or reopened through
 * the report manager.
 */
package com.quareto.gui;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.models.StaffNote;
import com.quareto.models.StaffStats;
import com.quareto.utils.ColorUtil;
import com.quareto.utils.TimeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Master GUI manager.
 * Handles all InventoryClickEvent routing.
 */
public class GUIManager implements Listener {

    /**
     * Owning plugin, used to reach the managers, the config flag for debug output and the logger.
     */
    private final QuareTo plugin;
    /**
     * One instance of each menu, created once in the constructor and shared by all viewers; the
     * click handler moves a viewer between steps by reopening these.
     */
    private final PunishGUI punishGUI;
    private final BanReasonGUI banReasonGUI;
    private final BanDurationGUI banDurationGUI;
    private final MuteReasonGUI muteReasonGUI;
    private final MuteDurationGUI muteDurationGUI;
    private final ConfirmGUI confirmGUI;
    private final KickReasonGUI kickReasonGUI;
    private final SuspendReasonGUI suspendReasonGUI;
    private final SuspendDurationGUI suspendDurationGUI;
    private final HistoryGUI historyGUI;
    private final ReportsGUI reportsGUI;

    // Targets stored per viewer
    private static final Map<UUID, UUID> punishTargets = new HashMap<>();
    /**
     * Target of the history menu, kept apart from punishTargets; the History branch reads only
     * this map, so its Back button reopens the punish menu for this player.
     */
    private static final Map<UUID, UUID> historyTargets = new HashMap<>();
    /**
     * Last history page recorded per viewer through setHistoryPage.
     */
    private static final Map<UUID, HistoryGUI.HistoryPage> historyPages = new HashMap<>();
    /**
     * Tab each viewer is looking at, read when a report entry is clicked to decide whether a click
     * claims, closes or reopens it; missing entries count as the open tab.
     */
    private static final Map<UUID, ReportsGUI.ReportsTab> reportsTabs = new HashMap<>();
    /**
     * Reason picked in a reason menu, read by the duration and confirm steps; a missing value
     * falls back to "Rule Violation", or "Pending Investigation" in the suspend duration step.
     */
    private static final Map<UUID, String> pendingReason = new HashMap<>();
    /**
     * Raw duration value (not the label shown) picked in a duration menu; a missing value is read
     * as "permanent" at confirmation.
     */
    private static final Map<UUID, String> pendingDuration = new HashMap<>();
    /**
     * Action chosen in the punish menu ("BAN", "MUTE", "WARN", "KICK" or "SUSPEND"); missing
     * values are treated as "BAN" by the reason and confirm steps.
     */
    private static final Map<UUID, String> pendingAction = new HashMap<>();

    /**
     * Builds every menu with the plugin and then subscribes this object to Bukkit events, so the
     * handlers below only fire after construction finishes.
     */
    public GUIManager(QuareTo plugin) {
        this.plugin = plugin;
        this.punishGUI = new PunishGUI(plugin);
        this.banReasonGUI = new BanReasonGUI(plugin);
        this.banDurationGUI = new BanDurationGUI(plugin);
        this.muteReasonGUI = new MuteReasonGUI(plugin);
        this.muteDurationGUI = new MuteDurationGUI(plugin);
        this.confirmGUI = new ConfirmGUI(plugin);
        this.kickReasonGUI = new KickReasonGUI(plugin);
        this.suspendReasonGUI = new SuspendReasonGUI(plugin);
        this.suspendDurationGUI = new SuspendDurationGUI(plugin);
        this.historyGUI = new HistoryGUI(plugin);
        this.reportsGUI = new ReportsGUI(plugin);
        // Must register as listener for inventory clicks to work
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("GUI listener registered.");
    }

    // --- Open methods ---

    public void openPunishMenu(Player staff, OfflinePlayer target) {
        // Delegates to the punish menu; the target used later by the click handler is looked up
        // from punishTargets, not from this argument.
        punishGUI.open(staff, target);
    }

    public void openHistory(Player staff, OfflinePlayer target) {
        // Opens history on the active-punishments page, the same start page the punish menu's
        // HISTORY button uses.
        historyGUI.open(staff, target, HistoryGUI.HistoryPage.ACTIVE_PUNISHMENTS);
    }

    public void openHistory(Player staff, OfflinePlayer target, HistoryGUI.HistoryPage page) {
        historyGUI.open(staff, target, page);
    }

    public void openReports(Player staff) {
        // Reports always open on the open tab from here.
        reportsGUI.open(staff, ReportsGUI.ReportsTab.OPEN);
    }

    // --- Set targets ---

    public static void setPunishTarget(UUID staffUUID, UUID targetUUID) {
        // Overwrites any earlier target for the same staff member; every step of the punish flow
        // and the confirm step read this entry and stop silently when it is absent.
        punishTargets.put(staffUUID, targetUUID);
    }

    public static void setHistoryTarget(UUID staffUUID, UUID targetUUID) {
        historyTargets.put(staffUUID, targetUUID);
    }

    public static void setHistoryPage(UUID staffUUID, HistoryGUI.HistoryPage page) {
        historyPages.put(staffUUID, page);
    }

    public static void setReportsTab(UUID staffUUID, ReportsGUI.ReportsTab tab) {
        reportsTabs.put(staffUUID, tab);
    }

    // --- Inventory click handler ---

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks by non-player entities are ignored; the pattern binds the clicker as staff for
        // the rest of the method.
        if (!(event.getWhoClicked() instanceof Player staff)) return;
        // Plain title text, so menus can be matched by name whatever colour codes the title
        // carries.
        String title = getViewTitle(event);

        // Inventories that are not one of these menus are left untouched, with the event not
        // cancelled.
        if (!isQuareToGui(title)) return;

        // Raw slots number the top menu first and the player's own inventory after it, so one
        // number tells which side was clicked.
        int slot = event.getRawSlot();
        debug("GUI click detected: player=" + staff.getName() + ", title=" + title + ", slot=" + slot);

        int topSize = event.getView().getTopInventory().getSize();
        // Raw slots at or above the top inventory's size belong to the player's own inventory.
        // Those clicks go through, except a shift-click or double-click, which would move items
        // into or out of the menu; with a 27-slot menu, raw slot 27 is the first slot of the
        // player's inventory.
        if (slot >= topSize) {
            // MOVE_TO_OTHER_INVENTORY is a shift-click and COLLECT_TO_CURSOR a double-click
            // gather; both can pull items across into or out of the menu.
            InventoryAction action = event.getAction();
            if (action == InventoryAction.MOVE_TO_OTHER_INVENTORY || action == InventoryAction.COLLECT_TO_CURSOR) {
                event.setCancelled(true);
            }
            return;
        }

        // Every click inside the menu is cancelled before anything else, including clicks on empty
        // slots, so no item can be taken from or placed into a menu.
        event.setCancelled(true);

        // Empty slots and items without meta have no name to route on, so the click ends here,
        // already cancelled.
        if (event.getCurrentItem() == null || event.getCurrentItem().getItemMeta() == null) return;

        // Colour codes are removed so the name can be compared with plain labels such as "BAN" or
        // "Back".
        String itemName = ColorUtil.strip(event.getCurrentItem().getItemMeta().getDisplayName());
        debug("GUI item clicked: player=" + staff.getName() + ", item=" + itemName + ", title=" + title);

        // Branches are tested in order and the first title match wins; each branch first needs the
        // viewer's stored target and does nothing without it.
        if (isMenu(title, "Punish")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            // Offline players the server has never seen may have no name, so "Unknown" is shown in
            // the next menu instead of null.
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            switch (itemName) {
                case "BAN":
                    // Ban, warn, kick and suspend need quareto.mod, mute needs quareto.helper;
                    // history, notes and reports are not permission-checked here.
                    if (!staff.hasPermission("quareto.mod")) {
                        staff.sendMessage(ColorUtil.colorize("&cYou don't have permission to ban."));
                        return;
                    }
                    // The action must be stored before the reason menu opens, because the reason
                    // handler reads it to decide whether a duration step follows.
                    pendingAction.put(staff.getUniqueId(), "BAN");
                    banReasonGUI.open(staff, targetName);
                    break;
                case "MUTE":
                    if (!staff.hasPermission("quareto.helper")) {
                        staff.sendMessage(ColorUtil.colorize("&cYou don't have permission to mute."));
                        return;
                    }
                    pendingAction.put(staff.getUniqueId(), "MUTE");
                    muteReasonGUI.open(staff, targetName);
                    break;
                case "WARN":
                    if (!staff.hasPermission("quareto.mod")) {
                        staff.sendMessage(ColorUtil.colorize("&cYou don't have permission to warn."));
                        return;
                    }
                    pendingAction.put(staff.getUniqueId(), "WARN");
                    // Warn reuses the ban reason menu; the reason handler tells the two apart only
                    // through pendingAction.
                    banReasonGUI.open(staff, targetName);
                    break;
                case "KICK":
                    if (!staff.hasPermission("quareto.mod")) {
                        staff.sendMessage(ColorUtil.colorize("&cYou don't have permission to kick."));
                        return;
                    }
                    pendingAction.put(staff.getUniqueId(), "KICK");
                    kickReasonGUI.open(staff, targetName);
                    break;
                case "HISTORY":
                    // The staff member's history-check counter is incremented and saved before the
                    // menu opens, on every click of this button.
                    StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
                    stats.incrementHistoryChecks();
                    plugin.getStatsManager().saveStats(stats);
                    historyGUI.open(staff, target, HistoryGUI.HistoryPage.ACTIVE_PUNISHMENTS);
                    break;
                case "NOTES":
                    showNotesForTarget(staff, target);
                    break;
                case "REPORTS":
                    showReportsForTarget(staff, target);
                    break;
                case "SUSPEND":
                    if (!staff.hasPermission("quareto.mod")) {
                        staff.sendMessage(ColorUtil.colorize("&cYou don't have permission to suspend."));
                        return;
                    }
                    pendingAction.put(staff.getUniqueId(), "SUSPEND");
                    suspendReasonGUI.open(staff, targetName);
                    break;
                case "Close":
                    staff.closeInventory();
                    break;
                default:
                    // Unrecognised items are only logged when debug is on; the click stays
                    // cancelled.
                    debug("Unhandled punish menu item: " + itemName);
            }
        } else if (isMenu(title, "Ban Reason") || isMenu(title, "Warn")) {
            // Handles both ban and warn reasons, since warn opens the same reason menu.
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            if (itemName.equals("Back")) {
                punishGUI.open(staff, target);
                return;
            }

            // Reasons are tried in array order and the first one contained in the item name is
            // taken, so an item whose name has extra text around a reason still matches.
            for (String reason : BanReasonGUI.BAN_REASONS) {
                if (itemName.contains(reason)) {
                    pendingReason.put(staff.getUniqueId(), reason);
                    // With no recorded action the flow continues as a ban; only "WARN" skips the
                    // duration step and confirms with "N/A".
                    String action = pendingAction.getOrDefault(staff.getUniqueId(), "BAN");
                    if (action.equals("WARN")) {
                        // Warn skips duration
                        confirmGUI.open(staff, targetName, "WARN", reason, "N/A");
                    } else {
                        banDurationGUI.open(staff, targetName, reason);
                    }
                    return;
                }
            }
        } else if (isMenu(title, "Ban Duration")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            if (itemName.equals("Back")) {
                banReasonGUI.open(staff, targetName);
                return;
            }

            // Labels and BAN_DURATIONS are parallel arrays: clicking the label at index 2 stores
            // BAN_DURATIONS[2], so both must keep the same order and length.
            for (int i = 0; i < BanDurationGUI.BAN_DURATION_LABELS.length; i++) {
                if (itemName.equals(BanDurationGUI.BAN_DURATION_LABELS[i])) {
                    pendingDuration.put(staff.getUniqueId(), BanDurationGUI.BAN_DURATIONS[i]);
                    // The confirm menu is shown the label, while the stored raw value is what
                    // executePunishment later parses.
                    String reason = pendingReason.getOrDefault(staff.getUniqueId(), "Rule Violation");
                    confirmGUI.open(staff, targetName, "BAN", reason, BanDurationGUI.BAN_DURATION_LABELS[i]);
                    return;
                }
            }
        } else if (isMenu(title, "Mute Reason")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            if (itemName.equals("Back")) {
                punishGUI.open(staff, target);
                return;
            }

            for (String reason : MuteReasonGUI.MUTE_REASONS) {
                if (itemName.contains(reason)) {
                    pendingReason.put(staff.getUniqueId(), reason);
                    muteDurationGUI.open(staff, targetName, reason);
                    return;
                }
            }
        } else if (isMenu(title, "Mute Duration")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            if (itemName.equals("Back")) {
                muteReasonGUI.open(staff, targetName);
                return;
            }

            // Mute duration labels and values come from MuteReasonGUI's parallel arrays, matched
            // by exact label as in the ban step.
            for (int i = 0; i < MuteReasonGUI.MUTE_DURATION_LABELS.length; i++) {
                if (itemName.equals(MuteReasonGUI.MUTE_DURATION_LABELS[i])) {
                    pendingDuration.put(staff.getUniqueId(), MuteReasonGUI.MUTE_DURATIONS[i]);
                    String reason = pendingReason.getOrDefault(staff.getUniqueId(), "Rule Violation");
                    confirmGUI.open(staff, targetName, "MUTE", reason, MuteReasonGUI.MUTE_DURATION_LABELS[i]);
                    return;
                }
            }
        } else if (isMenu(title, "Kick Reason")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            if (itemName.equals("Back")) {
                punishGUI.open(staff, target);
                return;
            }

            // Kick has no duration step; "N/A" is only what the confirm menu shows.
            for (String reason : KickReasonGUI.KICK_REASONS) {
                if (itemName.contains(reason)) {
                    pendingReason.put(staff.getUniqueId(), reason);
                    confirmGUI.open(staff, targetName, "KICK", reason, "N/A");
                    return;
                }
            }
        } else if (isMenu(title, "Suspend Reason")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            if (itemName.equals("Back")) {
                punishGUI.open(staff, target);
                return;
            }

            // Same first-contained-reason matching as the ban and mute reason menus.
            for (String reason : SuspendReasonGUI.REASONS) {
                if (itemName.contains(reason)) {
                    pendingReason.put(staff.getUniqueId(), reason);
                    suspendDurationGUI.open(staff, targetName, reason);
                    return;
                }
            }
        } else if (isMenu(title, "Suspend Duration")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);
            String targetName = target.getName() != null ? target.getName() : "Unknown";

            if (itemName.equals("Back")) {
                suspendReasonGUI.open(staff, targetName);
                return;
            }

            for (int i = 0; i < SuspendDurationGUI.LABELS.length; i++) {
                if (itemName.equals(SuspendDurationGUI.LABELS[i])) {
                    pendingDuration.put(staff.getUniqueId(), SuspendDurationGUI.DURATIONS[i]);
                    // A suspension with no stored reason falls back to "Pending Investigation",
                    // unlike the other flows.
                    String reason = pendingReason.getOrDefault(staff.getUniqueId(), "Pending Investigation");
                    confirmGUI.open(staff, targetName, "SUSPEND", reason, SuspendDurationGUI.LABELS[i]);
                    return;
                }
            }
        } else if (isMenu(title, "Confirm")) {
            UUID targetUUID = punishTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);

            if (itemName.equals("CONFIRM")) {
                // Each missing value takes its default, so a confirm with nothing stored would ban
                // permanently for "Rule Violation".
                String action = pendingAction.getOrDefault(staff.getUniqueId(), "BAN");
                String reason = pendingReason.getOrDefault(staff.getUniqueId(), "Rule Violation");
                String duration = pendingDuration.getOrDefault(staff.getUniqueId(), "permanent");

                // The menu is closed before the punishment runs, so result messages reach the
                // staff member with no menu open.
                staff.closeInventory();
                executePunishment(staff, target, action, reason, duration);

                // Pending choices are cleared after executePunishment returns, including when it
                // stopped early because the target was already banned or muted or was offline.
                pendingAction.remove(staff.getUniqueId());
                pendingReason.remove(staff.getUniqueId());
                pendingDuration.remove(staff.getUniqueId());
            } else if (itemName.equals("CANCEL")) {
                // Cancel goes back to the punish menu without clearing the pending choices; the
                // next picks overwrite them.
                punishGUI.open(staff, target);
            }
        } else if (isMenu(title, "History")) {
            // The history menu uses its own target map, filled through setHistoryTarget.
            UUID targetUUID = historyTargets.get(staff.getUniqueId());
            if (targetUUID == null) return;
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetUUID);

            if (itemName.equals("Back")) {
                punishGUI.open(staff, target);
                return;
            }

            if (itemName.equals("Close")) {
                staff.closeInventory();
                return;
            }

            // Each tab label maps to one page; any other item leaves page null and the click does
            // nothing.
            HistoryGUI.HistoryPage page = null;
            switch (itemName) {
                case "Current Bans/Mutes": page = HistoryGUI.HistoryPage.ACTIVE_PUNISHMENTS; break;
                case "Expired": page = HistoryGUI.HistoryPage.EXPIRED_PUNISHMENTS; break;
                case "Warnings": page = HistoryGUI.HistoryPage.WARNINGS; break;
                case "Reports": page = HistoryGUI.HistoryPage.REPORTS; break;
                case "Notes": page = HistoryGUI.HistoryPage.NOTES; break;
                case "AutoMod": page = HistoryGUI.HistoryPage.AUTOMOD; break;
                case "Suspensions": page = HistoryGUI.HistoryPage.SUSPENSIONS; break;
                case "Alternate Accounts": page = HistoryGUI.HistoryPage.ALTS; break;
            }
            if (page != null) {
                historyGUI.open(staff, target, page);
            }
        } else if (isMenu(title, "Reports")) {
            // Handle report tab switching
            if (itemName.equals("Close")) {
                // Closing comes first so the Close button is never mistaken for a report entry
                // below.
                staff.closeInventory();
                return;
            }

            // Only exact tab labels switch tabs; every other item falls through and is treated as
            // a report entry.
            ReportsGUI.ReportsTab newTab = null;
            switch (itemName) {
                case "Open Reports":    newTab = ReportsGUI.ReportsTab.OPEN;    break;
                case "Claimed Reports": newTab = ReportsGUI.ReportsTab.CLAIMED; break;
                case "Closed Reports":  newTab = ReportsGUI.ReportsTab.CLOSED;  break;
            }

            if (newTab != null) {
                reportsGUI.open(staff, newTab);
                return;
            }

            // Handle report item click (claim/close)
            ReportsGUI.ReportsTab currentTab = reportsTabs.getOrDefault(staff.getUniqueId(), ReportsGUI.ReportsTab.OPEN);
            // The tab comes from reportsTabs, defaulting to OPEN, so the same click can mean
            // claim, close or reopen depending on it.
            handleReportClick(staff, event, currentTab);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Drags into these menus are blocked the same way as clicks.
        String title = getViewTitle(event);
        if (!isQuareToGui(title)) return;

        int topSize = event.getView().getTopInventory().getSize();
        // A drag is blocked if any slot lies in the menu; with a 27-slot menu, a drag over raw
        // slots 26 and 30 is cancelled, while one over 30 and 31 stays in the player's inventory
        // and goes through.
        boolean touchesTopInventory = event.getRawSlots().stream().anyMatch(slot -> slot < topSize);
        if (!touchesTopInventory) return;

        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player) {
            debug("GUI drag cancelled: player=" + player.getName() + ", title=" + title);
        }
    }

    /**
     * Reads the report ID from the clicked item's lore, then applies the tab's action: left click
     * claims on the open tab or reopens on the closed tab, right click closes on the open or
     * claimed tab. Other combinations, such as a left click on the claimed tab, do nothing. After
     * each action the menu reopens on the tab the report moved to.
     */
    private void handleReportClick(Player staff, InventoryClickEvent event, ReportsGUI.ReportsTab tab) {
        ItemStack item = event.getCurrentItem();
        if (item == null || item.getItemMeta() == null) return;

        // Parse report ID from lore
        List<String> lore = item.getItemMeta().getLore();
        if (lore == null) return;

        // Only the first lore line that starts with "ID: " after colour stripping is used; an item
        // without such a line is ignored.
        String reportId = null;
        for (String line : lore) {
            String stripped = ColorUtil.strip(line);
            if (stripped.startsWith("ID: ")) {
                // Drops the four-character "ID: " prefix and trims, so a line reading "ID: R-12 "
                // gives "R-12".
                reportId = stripped.substring(4).trim();
                break;
            }
        }
        if (reportId == null) return;

        // Left click = claim/reopen, Right click = close
        if (event.isLeftClick()) {
            // isLeftClick is checked before isRightClick, so a click reporting as left never
            // reaches the close branch.
            if (tab == ReportsGUI.ReportsTab.OPEN) {
                // Claim the report
                plugin.getReportManager().claimReport(reportId, staff);
                staff.sendMessage(ColorUtil.colorize("&aReport &f" + reportId + " &aclaimed."));
                reportsGUI.open(staff, ReportsGUI.ReportsTab.CLAIMED);
            } else if (tab == ReportsGUI.ReportsTab.CLOSED) {
                // Reopen the report
                plugin.getReportManager().reopenReport(reportId);
                staff.sendMessage(ColorUtil.colorize("&aReport &f" + reportId + " &areopened."));
                reportsGUI.open(staff, ReportsGUI.ReportsTab.OPEN);
            }
        } else if (event.isRightClick()) {
            if (tab == ReportsGUI.ReportsTab.OPEN || tab == ReportsGUI.ReportsTab.CLAIMED) {
                // Close the report
                plugin.getReportManager().closeReport(reportId, staff);
                staff.sendMessage(ColorUtil.colorize("&aReport &f" + reportId + " &aclosed."));
                reportsGUI.open(staff, ReportsGUI.ReportsTab.CLOSED);
            }
        }
    }

    /**
     * Applies the confirmed action through the punishment or suspension manager, always with the
     * MINECRAFT source, and tells the staff member the result. Ban and mute refuse a target that
     * already has that punishment, and kick refuses an offline target; in those cases nothing is
     * applied. An action string matching no case does nothing.
     */
    private void executePunishment(Player staff, OfflinePlayer target, String action,
                                    String reason, String duration) {
        // Parsed for every action, but only the ban and mute calls use it.
        long durationMs = TimeUtil.parseDuration(duration);

        switch (action) {
            case "BAN":
                // Checked before banning, so a second confirm on a banned player only sends a
                // message.
                if (plugin.getPunishmentManager().isBanned(target.getUniqueId())) {
                    staff.sendMessage(ColorUtil.colorize("&f" + target.getName() + " &cis already banned."));
                    return;
                }
                plugin.getPunishmentManager().ban(staff, target, reason, durationMs, Punishment.Source.MINECRAFT);
                staff.sendMessage(ColorUtil.colorize("&aSuccessfully banned &f" +
                    (target.getName() != null ? target.getName() : "Unknown") + "&a."));
                break;
            case "MUTE":
                if (plugin.getPunishmentManager().isMuted(target.getUniqueId())) {
                    staff.sendMessage(ColorUtil.colorize("&f" + target.getName() + " &cis already muted."));
                    return;
                }
                plugin.getPunishmentManager().mute(staff, target, reason, durationMs, Punishment.Source.MINECRAFT);
                staff.sendMessage(ColorUtil.colorize("&aSuccessfully muted &f" +
                    (target.getName() != null ? target.getName() : "Unknown") + "&a."));
                break;
            case "WARN":
                // Warnings take no duration, so the stored duration is not passed on.
                plugin.getPunishmentManager().warn(staff, target, reason, Punishment.Source.MINECRAFT);
                staff.sendMessage(ColorUtil.colorize("&aSuccessfully warned &f" +
                    (target.getName() != null ? target.getName() : "Unknown") + "&a."));
                break;
            case "KICK":
                // Kicking needs a live Player; Bukkit.getPlayer returns null when that UUID is not
                // online.
                Player onlineTarget = Bukkit.getPlayer(target.getUniqueId());
                if (onlineTarget == null) {
                    staff.sendMessage(ColorUtil.colorize("&f" + target.getName() + " &cis not online."));
                    return;
                }
                plugin.getPunishmentManager().kick(staff, onlineTarget, reason);
                staff.sendMessage(ColorUtil.colorize("&aSuccessfully kicked &f" + target.getName() + "&a."));
                break;
            case "SUSPEND":
                // Convert "permanent" to -1 for SuspensionManager
                long suspendDuration = duration.equalsIgnoreCase("permanent") ? -1 : TimeUtil.parseDuration(duration);
                plugin.getSuspensionManager().suspend(staff, target, reason, suspendDuration, Punishment.Source.MINECRAFT);
                staff.sendMessage(ColorUtil.colorize("&aSuccessfully suspended &f" +
                    (target.getName() != null ? target.getName() : "Unknown") + "&a."));
                break;
        }
    }

    /**
     * Notes are written to chat one line each, with date, author and text, rather than shown in a
     * menu; an empty list gives a single "No notes" line.
     */
    private void showNotesForTarget(Player staff, OfflinePlayer target) {
        List<StaffNote> notes = plugin.getNoteManager().getNotes(target.getUniqueId());
        if (notes.isEmpty()) {
            staff.sendMessage(ColorUtil.colorize("&7No notes found for &f" +
                (target.getName() != null ? target.getName() : "Unknown") + "&7."));
        } else {
            staff.sendMessage(ColorUtil.colorize("&8[&cQuareTo&8] &7Notes for &f" +
                (target.getName() != null ? target.getName() : "Unknown") + "&7:"));
            for (StaffNote note : notes) {
                staff.sendMessage(ColorUtil.colorize("&8[&f" + note.getFormattedDate() + "&8] &7" +
                    note.getStaffName() + ": &f" + note.getContent()));
            }
        }
    }

    private void showReportsForTarget(Player staff, OfflinePlayer target) {
        // Opens the general open-reports view; the target is not used for filtering
        reportsGUI.open(staff, ReportsGUI.ReportsTab.OPEN);
    }

    /**
     * Closing one of these menus is only logged; the per-viewer maps keep their entries.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        String title = getViewTitle(event);
        if (!isQuareToGui(title)) return;
        if (event.getPlayer() instanceof Player player) {
            debug("GUI closed: player=" + player.getName() + ", title=" + title);
        }
    }

    /**
     * Colour codes are stripped and surrounding spaces trimmed so isMenu compares plain text; the
     * three overloads do the same for each event type.
     */
    private String getViewTitle(InventoryClickEvent event) {
        return ColorUtil.strip(event.getView().getTitle()).trim();
    }

    private String getViewTitle(InventoryDragEvent event) {
        return ColorUtil.strip(event.getView().getTitle()).trim();
    }

    private String getViewTitle(InventoryCloseEvent event) {
        return ColorUtil.strip(event.getView().getTitle()).trim();
    }

    /**
     * Lists every title prefix routed by onInventoryClick; a menu whose title matches none of
     * these is ignored by all three handlers.
     */
    private boolean isQuareToGui(String title) {
        return isMenu(title, "Punish")
                || isMenu(title, "Ban Reason")
                || isMenu(title, "Ban Duration")
                || isMenu(title, "Mute Reason")
                || isMenu(title, "Mute Duration")
                || isMenu(title, "Kick Reason")
                || isMenu(title, "Suspend Reason")
                || isMenu(title, "Suspend Duration")
                || isMenu(title, "Confirm")
                || isMenu(title, "History")
                || isMenu(title, "Reports");
    }

    /**
     * Matches the exact name or the name followed by a space and more text, so "Punish" matches
     * "Punish" and "Punish Steve" but not "Punishments".
     */
    private boolean isMenu(String title, String menuName) {
        return title.equals(menuName) || title.startsWith(menuName + " ");
    }

    /**
     * Reads the "debug" config flag on every call, defaulting to false, so debug output can be
     * switched on without re-registering the listener.
     */
    private void debug(String message) {
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getLogger().info("[Debug] " + message);
        }
    }
}
