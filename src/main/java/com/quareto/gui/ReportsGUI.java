/*
 * Shows staff a six-row list of reports for one of three tabs. open draws a bottom-row tab bar
 * that highlights the current tab. It then lays the manager's reports for that tab on a 21-slot
 * grid and records the tab in GUIManager before opening. buildReportItem turns one report into an
 * item whose last lore line lists the clicks that tab offers.
 */
package com.quareto.gui;

import com.quareto.QuareTo;
import com.quareto.models.Report;
import com.quareto.utils.ColorUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ReportsGUI {

    private final QuareTo plugin;

    public enum ReportsTab { OPEN, CLAIMED, CLOSED }

    public ReportsGUI(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void open(Player staff, ReportsTab tab) {
        String title = ColorUtil.colorize("&8Reports &7» &f" + tab.name());
        Inventory inv = Bukkit.createInventory(null, 54, title);

        ItemStack filler = PunishGUI.buildItem(Material.GRAY_STAINED_GLASS_PANE, " ", List.of());
        for (int i = 0; i < 54; i++) inv.setItem(i, filler);

        // --- Row 6: Tab buttons ---
        inv.setItem(45, PunishGUI.buildItem(
                tab == ReportsTab.OPEN ? Material.LIME_STAINED_GLASS_PANE : Material.GREEN_STAINED_GLASS_PANE,
                (tab == ReportsTab.OPEN ? "&a&l" : "&7") + "Open Reports",
                List.of(tab == ReportsTab.OPEN ? "&aCurrent" : "&eClick to view")));
        // The active tab's button is lime with a bold green name and Current lore. The others keep
        // their own color (green, yellow, red) and show Click to view.
        inv.setItem(46, PunishGUI.buildItem(
                tab == ReportsTab.CLAIMED ? Material.LIME_STAINED_GLASS_PANE : Material.YELLOW_STAINED_GLASS_PANE,
                (tab == ReportsTab.CLAIMED ? "&a&l" : "&7") + "Claimed Reports",
                List.of(tab == ReportsTab.CLAIMED ? "&aCurrent" : "&eClick to view")));
        inv.setItem(47, PunishGUI.buildItem(
                tab == ReportsTab.CLOSED ? Material.LIME_STAINED_GLASS_PANE : Material.RED_STAINED_GLASS_PANE,
                (tab == ReportsTab.CLOSED ? "&a&l" : "&7") + "Closed Reports",
                List.of(tab == ReportsTab.CLOSED ? "&aCurrent" : "&eClick to view")));
        inv.setItem(49, PunishGUI.buildItem(Material.BARRIER, "&cClose", List.of("&7Close this menu.")));

        // Load reports by tab
        List<Report> reports = switch (tab) {
            // The switch covers every ReportsTab constant, so no default is needed. A new constant
            // would not compile until a case is added.
            case OPEN    -> plugin.getReportManager().getOpenReports();
            case CLAIMED -> plugin.getReportManager().getClaimedReports();
            case CLOSED  -> plugin.getReportManager().getClosedReports();
        };

        // Columns 1–7 of rows 2–4 (10–16, 19–25, 28–34), leaving the border columns as filler: 21
        // places.
        int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34};

        if (reports.isEmpty()) {
            // Slot 22 is the grid's center. The tab name is lowercased, e.g. CLAIMED gives "No
            // claimed reports."
            inv.setItem(22, PunishGUI.buildItem(Material.BARRIER, "&7No reports found",
                    List.of("&7No " + tab.name().toLowerCase() + " reports.")));
        } else {
            // Only the first 21 reports, in list order, get a slot. With 30 reports, entries 21–29
            // are not shown, and there is no paging.
            for (int i = 0; i < Math.min(reports.size(), slots.length); i++) {
                Report r = reports.get(i);
                inv.setItem(slots[i], buildReportItem(r, tab));
            }
        }

        GUIManager.setReportsTab(staff.getUniqueId(), tab);
        staff.openInventory(inv);
    }

    private ItemStack buildReportItem(Report r, ReportsTab tab) {
        // The icon follows the report's own status, not the tab it is listed under.
        Material mat = switch (r.getStatus()) {
            case OPEN    -> Material.LEAD;
            case CLAIMED -> Material.YELLOW_STAINED_GLASS_PANE;
            case CLOSED  -> Material.RED_STAINED_GLASS_PANE;
        };

        // Wrapped in an ArrayList because Arrays.asList is fixed-size and lines are added below.
        List<String> lore = new ArrayList<>(Arrays.asList(
                "&7ID: &f" + r.getId(),
                "&7Reporter: &f" + r.getReporterName(),
                "&7Reported: &f" + r.getReportedName(),
                "&7Reason: &f" + r.getReason(),
                "&7Date: &f" + r.getFormattedDate(),
                "&7Status: &f" + r.getStatus().name()
        ));
        if (r.getClaimedByName() != null) {
            lore.add("&7Claimed by: &f" + r.getClaimedByName());
        }
        lore.add("");

        // Action instructions based on tab
        if (tab == ReportsTab.OPEN) {
            // The action hint follows the tab: OPEN offers claim and close, CLAIMED only close,
            // and CLOSED (the else branch) only reopen.
            lore.add("&eLeft-click: Claim  &cRight-click: Close");
        } else if (tab == ReportsTab.CLAIMED) {
            lore.add("&cRight-click: Close");
        } else {
            lore.add("&aLeft-click: Reopen");
        }

        return PunishGUI.buildItem(mat, "&f[REPORT] &7" + r.getReportedName(), lore);
    }
}
