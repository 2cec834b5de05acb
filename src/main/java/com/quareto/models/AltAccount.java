package com.quareto.models;

import com.quareto.utils.TimeUtil;

import java.util.UUID;

/**
 * Immutable view of another account seen on a shared IP. The values are those of the account's
 * players row; join times are epoch milliseconds.
 */
public class AltAccount {

    private final UUID uuid;
    private final String name;
    private final String ip;
    private final long firstJoin;
    private final long lastJoin;
    private final int joinCount;

    public AltAccount(UUID uuid, String name, String ip, long firstJoin, long lastJoin, int joinCount) {
        this.uuid = uuid;
        this.name = name;
        this.ip = ip;
        this.firstJoin = firstJoin;
        this.lastJoin = lastJoin;
        this.joinCount = joinCount;
    }

    public String getFormattedLastJoin() {
        return TimeUtil.formatDate(lastJoin);
    }

    public UUID getUuid() { return uuid; }
    public String getName() { return name; }
    public String getIp() { return ip; }
    public long getFirstJoin() { return firstJoin; }
    public long getLastJoin() { return lastJoin; }
    public int getJoinCount() { return joinCount; }
}
