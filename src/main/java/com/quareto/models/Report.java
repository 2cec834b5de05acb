/*
 * Holds one player's report against another player. Identity, names, reason and creation time are
 * fixed at construction, while status and claimant are the only mutable state. A new report is
 * always OPEN, and setStatus and setClaimedBy change state independently of each other.
 * getFormattedDate delegates to TimeUtil.formatDate, so the timestamp is shown as dd/MM/yyyy HH:mm
 * in the JVM's default zone.
 */
package com.quareto.models;

import com.quareto.utils.TimeUtil;

import java.util.UUID;

public class Report {

    /**
     * Lifecycle values for a report; setStatus accepts any of them in any order, so no transition
     * rule is enforced here.
     */
    public enum Status {
        OPEN, CLAIMED, CLOSED
    }

    private final String id;
    private final UUID reporterUUID;
    private final String reporterName;
    private final UUID reportedUUID;
    private final String reportedName;
    private final String reason;
    /**
     * Read as epoch milliseconds by getFormattedDate.
     */
    private final long createdAt;
    private Status status;
    /**
     * Both claimant fields stay null until setClaimedBy is called.
     */
    private UUID claimedByUUID;
    private String claimedByName;

    public Report(String id, UUID reporterUUID, String reporterName,
                  UUID reportedUUID, String reportedName, String reason, long createdAt) {
        this.id = id;
        this.reporterUUID = reporterUUID;
        this.reporterName = reporterName;
        this.reportedUUID = reportedUUID;
        this.reportedName = reportedName;
        this.reason = reason;
        this.createdAt = createdAt;
        this.status = Status.OPEN;
    }

    public String getFormattedDate() {
        return TimeUtil.formatDate(createdAt);
    }

    // Getters
    public String getId() { return id; }
    public UUID getReporterUUID() { return reporterUUID; }
    public String getReporterName() { return reporterName; }
    public UUID getReportedUUID() { return reportedUUID; }
    public String getReportedName() { return reportedName; }
    public String getReason() { return reason; }
    public long getCreatedAt() { return createdAt; }
    public Status getStatus() { return status; }
    public UUID getClaimedByUUID() { return claimedByUUID; }
    public String getClaimedByName() { return claimedByName; }

    // Setters
    public void setStatus(Status status) { this.status = status; }
    /**
     * Leaves status untouched, so callers must also call setStatus to mark the report CLAIMED.
     */
    public void setClaimedBy(UUID uuid, String name) {
        this.claimedByUUID = uuid;
        this.claimedByName = name;
    }
}
