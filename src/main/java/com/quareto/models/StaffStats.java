/*
 * Running per-staff counters of moderation activity, plus accumulated AFK time in milliseconds.
 * Objects start either from zeros or from stored values through the constructors and are changed
 * with the increment helpers. The caller then writes them back, as SuspensionManager does through
 * the stats manager after each change.
 */
package com.quareto.models;

import java.util.UUID;

public class StaffStats {

    private final UUID staffUUID;
    private int totalBans;
    private int totalMutes;
    private int totalKicks;
    private int totalWarnings;
    private int reportsHandled;
    private int sosUses;
    private long afkTimeMs;
    private int historyChecks;
    private int altLookups;
    private int suspensions;
    private int unsuspensions;

    public StaffStats(UUID staffUUID) {
        this.staffUUID = staffUUID;
    }

    /**
     * Leaves altLookups, suspensions and unsuspensions at zero, so stats loaded through this form
     * report none of those.
     */
    public StaffStats(UUID staffUUID, int bans, int mutes, int kicks, int warnings,
                      int reports, int sos, long afkTime, int historyChecks) {
        this.staffUUID = staffUUID;
        this.totalBans = bans;
        this.totalMutes = mutes;
        this.totalKicks = kicks;
        this.totalWarnings = warnings;
        this.reportsHandled = reports;
        this.sosUses = sos;
        this.afkTimeMs = afkTime;
        this.historyChecks = historyChecks;
    }

    /**
     * Passes the first nine values to the shorter constructor, then sets the three later counters.
     */
    public StaffStats(UUID staffUUID, int bans, int mutes, int kicks, int warnings,
                      int reports, int sos, long afkTime, int historyChecks,
                      int altLookups, int suspensions, int unsuspensions) {
        this(staffUUID, bans, mutes, kicks, warnings, reports, sos, afkTime, historyChecks);
        this.altLookups = altLookups;
        this.suspensions = suspensions;
        this.unsuspensions = unsuspensions;
    }

    // Getters
    public UUID getStaffUUID() { return staffUUID; }
    public int getTotalBans() { return totalBans; }
    public int getTotalMutes() { return totalMutes; }
    public int getTotalKicks() { return totalKicks; }
    public int getTotalWarnings() { return totalWarnings; }
    public int getReportsHandled() { return reportsHandled; }
    public int getSosUses() { return sosUses; }
    public long getAfkTimeMs() { return afkTimeMs; }
    public int getHistoryChecks() { return historyChecks; }
    public int getAltLookups() { return altLookups; }
    public int getSuspensions() { return suspensions; }
    public int getUnsuspensions() { return unsuspensions; }

    // Increment helpers
    public void incrementBans() { totalBans++; }
    public void incrementMutes() { totalMutes++; }
    public void incrementKicks() { totalKicks++; }
    public void incrementWarnings() { totalWarnings++; }
    public void incrementReportsHandled() { reportsHandled++; }
    public void incrementSosUses() { sosUses++; }
    /**
     * Adds the amount exactly as given, so a negative ms lowers the total.
     */
    public void addAfkTime(long ms) { afkTimeMs += ms; }
    public void incrementHistoryChecks() { historyChecks++; }
    public void incrementAltLookups() { altLookups++; }
    public void incrementSuspensions() { suspensions++; }
    public void incrementUnsuspensions() { unsuspensions++; }

    /**
     * Shows only the two largest units and truncates the rest. For example, 93,784,000 ms gives
     * 93,784 s, 1,563 min, 26 h and 1 day, so the result is "1d 2h". Anything under 1,000 ms gives
     * "0s".
     */
    public String getFormattedAfkTime() {
        long seconds = afkTimeMs / 1000;
        long minutes = seconds / 60;
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) return days + "d " + (hours % 24) + "h";
        if (hours > 0) return hours + "h " + (minutes % 60) + "m";
        if (minutes > 0) return minutes + "m " + (seconds % 60) + "s";
        return seconds + "s";
    }
}
