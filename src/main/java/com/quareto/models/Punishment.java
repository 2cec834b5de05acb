/*
 * Mutable record of one moderation action of any Type, holding who acted on whom, why and when it
 * ends. Expiry is fixed at construction from issue time plus duration, and a negative duration
 * marks a permanent punishment that never expires. setActive, setExpiresAt and setSource let the
 * record change later, and the time helpers read the current clock on each call.
 */
package com.quareto.models;

import com.quareto.utils.TimeUtil;

import java.util.UUID;

public class Punishment {

    public enum Type { BAN, MUTE, WARN, KICK, SUSPEND }

    public enum Source { MINECRAFT, DISCORD, AUTOMOD }

    private final String id;
    private final UUID playerUUID;
    private final String playerName;
    private final UUID staffUUID;
    private final String staffName;
    private final Type type;
    private final String reason;
    private final long duration;   // negative = permanent
    private final long issuedAt;
    private long expiresAt;        // -1 = permanent
    private boolean active;
    private Source source;

    public Punishment(String id, UUID playerUUID, String playerName, UUID staffUUID,
                      String staffName, Type type, String reason, long duration,
                      long issuedAt, Source source) {
        this.id = id;
        this.playerUUID = playerUUID;
        this.playerName = playerName;
        this.staffUUID = staffUUID;
        this.staffName = staffName;
        this.type = type;
        this.reason = reason;
        this.duration = duration;
        this.issuedAt = issuedAt;
        this.active = true;
        this.source = source;
        // Example: issuedAt 10,000 with duration 5,000 gives expiresAt 15,000, and any negative
        // duration stores -1. A zero duration expires as soon as the clock passes issuedAt.
        this.expiresAt = duration < 0 ? -1 : (issuedAt + duration);
    }

    /**
     * The comparison is strictly greater than, so at exactly expiresAt the punishment still counts
     * as running.
     */
    public boolean isExpired() {
        if (expiresAt < 0) return false;
        return System.currentTimeMillis() > expiresAt;
    }

    /**
     * Reads duration rather than expiresAt, so a later setExpiresAt does not change this answer.
     */
    public boolean isPermanent() {
        return duration < 0;
    }

    /**
     * The raw duration goes straight to TimeUtil, including a negative permanent one.
     */
    public String getFormattedDuration() {
        return TimeUtil.formatDuration(duration);
    }

    public String getFormattedExpiry() {
        if (expiresAt < 0) return "Never";
        return TimeUtil.formatDate(expiresAt);
    }

    public String getFormattedDate() {
        return TimeUtil.formatDate(issuedAt);
    }

    /**
     * Returns -1 for a permanent punishment and clamps elapsed ones to 0; with expiresAt 15,000
     * and the clock at 12,000 it gives 3,000.
     */
    public long getRemainingMs() {
        if (expiresAt < 0) return -1;
        return Math.max(0, expiresAt - System.currentTimeMillis());
    }

    public String getFormattedRemaining() {
        return TimeUtil.formatDuration(getRemainingMs());
    }

    // Getters
    public String getId() { return id; }
    public UUID getPlayerUUID() { return playerUUID; }
    public String getPlayerName() { return playerName; }
    public UUID getStaffUUID() { return staffUUID; }
    public String getStaffName() { return staffName; }
    public Type getType() { return type; }
    public String getReason() { return reason; }
    public long getDuration() { return duration; }
    public long getIssuedAt() { return issuedAt; }
    public long getExpiresAt() { return expiresAt; }
    public boolean isActive() { return active; }
    public Source getSource() { return source; }

    public void setActive(boolean active) { this.active = active; }
    public void setExpiresAt(long expiresAt) { this.expiresAt = expiresAt; }
    public void setSource(Source source) { this.source = source; }
}
