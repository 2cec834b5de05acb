/*
 * Immutable suspension record whose expiry is computed once from issue time and duration; a
 * negative duration means permanent and stores expiresAt as -1. The active flag is fixed at
 * construction, so lifting a suspension is done in storage rather than on this object. isExpired
 * compares against the clock on each call.
 */
package com.quareto.models;

import com.quareto.utils.TimeUtil;

import java.util.UUID;

public class Suspension {

    private final String id;
    private final UUID playerUUID;
    private final String playerName;
    private final UUID staffUUID;
    private final String staffName;
    private final String reason;
    private final long duration;    // negative = permanent
    private final long issuedAt;
    private final long expiresAt;   // -1 = permanent
    private final boolean active;
    private final Punishment.Source source;

    public Suspension(String id, UUID playerUUID, String playerName, UUID staffUUID,
                      String staffName, String reason, long duration, long issuedAt,
                      boolean active, Punishment.Source source) {
        this.id = id;
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.staffUUID = staffUUID;
        this.staffName = staffName;
        this.reason = reason;
        this.duration = duration;
        this.issuedAt = issuedAt;
        // Example: issuedAt 2,000 with duration 3,000 gives expiresAt 5,000.
        this.expiresAt = duration < 0 ? -1 : issuedAt + duration;
        this.active = active;
        this.source = source;
    }

    public boolean isExpired() {
        // Permanent records (-1) never expire, and timed ones count as expired only once the clock
        // is strictly past expiresAt.
        return expiresAt >= 0 && System.currentTimeMillis() > expiresAt;
    }

    public boolean isPermanent() {
        return duration < 0;
    }

    /**
     * Permanent records show fixed text instead of passing the negative duration to TimeUtil, and
     * getFormattedExpiry likewise returns "Never".
     */
    public String getFormattedDuration() {
        return isPermanent() ? "Permanent" : TimeUtil.formatDuration(duration);
    }

    public String getFormattedExpiry() {
        return isPermanent() ? "Never" : TimeUtil.formatDate(expiresAt);
    }

    public String getFormattedDate() {
        return TimeUtil.formatDate(issuedAt);
    }

    // Getters
    public String getId() { return id; }
    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public UUID getStaffUUID() { return staffUUID; }
    public String getStaffName() { return staffName; }
    public String getReason() { return reason; }
    public long getDuration() { return duration; }
    public long getIssuedAt() { return issuedAt; }
    public long getExpiresAt() { return expiresAt; }
    public boolean isActive() { return active; }
    public Punishment.Source getSource() { return source; }
}
