/*
 * Files player reports and moves them between the open, claimed and closed states. createReport
 * stores a new report, broadcasts a configurable notice to online staff and logs it to Discord
 * when the bot exists. The status methods write changes straight to the database, and the listing
 * methods query it by status. Nothing is cached here, so every read reflects the database.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.Report;
import com.quareto.models.StaffStats;
import com.quareto.utils.ColorUtil;
import com.quareto.utils.PunishmentIdGenerator;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class ReportManager {

    private final QuareTo plugin;

    public ReportManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    public Report createReport(Player reporter, Player reported, String reason) {
        // Report IDs come from the same generator utility as punishment IDs.
        String id = PunishmentIdGenerator.generateReport();

        Report report = new Report(
                id,
                reporter.getUniqueId(), reporter.getName(),
                reported.getUniqueId(), reported.getName(),
                reason,
                System.currentTimeMillis()
        );
        plugin.getDatabaseManager().saveReport(report);

        // Notify staff
        String notifyMsg = ColorUtil.colorize(
                plugin.getConfigManager().getMessages().getString("report.staff-notify",
                        "&8[&cREPORT&8] &f{reporter} &7reported &f{reported}&7: &f{reason} &8(ID: &f{id}&8)")
                        .replace("{reporter}", reporter.getName())
                        .replace("{reported}", reported.getName())
                        .replace("{reason}", reason)
                        .replace("{id}", id)
        );

        // Same staff filter as everywhere else: holders of quareto.helper.
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(notifyMsg));

        // Discord log
        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().logReport(report);
        }

        return report;
    }

    /**
     * Scans every report for the ID before updating, so an unknown ID changes nothing and credits
     * no stats; the loop stops at the first match. The current status is not checked, so claiming
     * again resets the handler to this staff member and counts once more.
     */
    public void claimReport(String reportId, Player staff) {
        List<Report> reports = plugin.getDatabaseManager().getAllReports();
        for (Report r : reports) {
            if (r.getId().equals(reportId)) {
                plugin.getDatabaseManager().updateReport(
                        reportId, Report.Status.CLAIMED,
                        staff.getUniqueId().toString(), staff.getName()
                );
                // Update stats
                StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
                // Only claiming adds to reportsHandled; closing and reopening leave the stats
                // alone.
                stats.incrementReportsHandled();
                plugin.getStatsManager().saveStats(stats);
                break;
            }
        }
    }

    public void closeReport(String reportId, Player staff) {
        // Writes without looking the report up first, and records the closer as handler.
        plugin.getDatabaseManager().updateReport(
                reportId, Report.Status.CLOSED,
                staff.getUniqueId().toString(), staff.getName()
        );
    }

    public void reopenReport(String reportId) {
        // Reopening passes nulls to clear the stored handler UUID and name.
        plugin.getDatabaseManager().updateReport(reportId, Report.Status.OPEN, null, null);
    }

    public List<Report> getOpenReports() {
        return plugin.getDatabaseManager().getReportsByStatus(Report.Status.OPEN);
    }

    public List<Report> getClaimedReports() {
        return plugin.getDatabaseManager().getReportsByStatus(Report.Status.CLAIMED);
    }

    public List<Report> getClosedReports() {
        return plugin.getDatabaseManager().getReportsByStatus(Report.Status.CLOSED);
    }

    public List<Report> getAllReports() {
        return plugin.getDatabaseManager().getAllReports();
    }
}
