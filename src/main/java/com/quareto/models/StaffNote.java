/*
 * Immutable note a staff member attached to a target player, holding the target, the author, the
 * text and the creation time; unlike the punishment records it uses an int id.
 */
package com.quareto.models;

import com.quareto.utils.TimeUtil;

import java.util.UUID;

public class StaffNote {

    private final int id;
    private final UUID targetUUID;
    private final String targetName;
    private final UUID staffUUID;
    private final String staffName;
    private final String content;
    private final long createdAt;

    public StaffNote(int id, UUID targetUUID, String targetName, UUID staffUUID,
                     String staffName, String content, long createdAt) {
        this.id = id;
        this.targetUUID = targetUUID;
        this.targetName = targetName;
        this.staffUUID = staffUUID;
        this.staffName = staffName;
        this.content = content;
        this.createdAt = createdAt;
    }

    /**
     * The creation time is formatted through TimeUtil on each call, and nothing is cached.
     */
    public String getFormattedDate() {
        return TimeUtil.formatDate(createdAt);
    }

    public int getId() { return id; }
    public UUID getTargetUUID() { return targetUUID; }
    public String getTargetName() { return targetName; }
    public UUID getStaffUUID() { return staffUUID; }
    public String getStaffName() { return staffName; }
    public String getContent() { return content; }
    public long getCreatedAt() { return createdAt; }
}
