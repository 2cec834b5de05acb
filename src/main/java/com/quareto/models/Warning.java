/*
 * Immutable record of one warning: who was warned, by whom, why, when, and from which
 * Punishment.Source it came. Unlike Suspension and Punishment it has no duration, expiry or active
 * flag, so its only time value is the issue time.
 */
package com.quareto.models;

import com.quareto.utils.TimeUtil;

import java.util.UUID;

public class Warning {

    private final String id;
    private final UUID playerUUID;
    private final String playerName;
    private final UUID staffUUID;
    private final String staffName;
    private final String reason;
    private final long issuedAt;
    private final Punishment.Source source;

    public Warning(String id, UUID playerUUID, String playerName, UUID staffUUID,
                   String staffName, String reason, long issuedAt, Punishment.Source source) {
        this.id = id;
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.staffUUID = staffUUID;
        this.staffName = staffName;
        this.reason = reason;
        this.issuedAt = issuedAt;
        this.source = source;
    }

    /**
     * The issue time is formatted through TimeUtil on each call.
     */
    public String getFormattedDate() {
        return TimeUtil.formatDate(issuedAt);
    }

    public String getId() { return id; }
    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public UUID getStaffUUID() { return staffUUID; }
    public String getStaffName() { return staffName; }
    public String getReason() { return reason; }
    public long getIssuedAt() { return issuedAt; }
    public Punishment.Source getSource() { return source; }
}
