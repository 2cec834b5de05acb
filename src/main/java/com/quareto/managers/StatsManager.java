/*
 * Sits in front of the database as a per-UUID memory cache of StaffStats. getStats loads an entry
 * on first request and afterwards returns the same object; callers change it and hand it to
 * saveStats, which caches it again and writes it through. invalidate drops an entry so the next
 * read reloads it from storage.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.StaffStats;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StatsManager {

    private final QuareTo plugin;
    private final Map<UUID, StaffStats> cache = new HashMap<>();

    public StatsManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    public StaffStats getStats(UUID uuid) {
        if (!cache.containsKey(uuid)) {
            StaffStats stats = plugin.getDatabaseManager().getStaffStats(uuid);
            cache.put(uuid, stats);
        }
        return cache.get(uuid);
    }

    public void saveStats(StaffStats stats) {
        cache.put(stats.getStaffUUID(), stats);
        plugin.getDatabaseManager().saveStaffStats(stats);
    }

    public void invalidate(UUID uuid) {
        cache.remove(uuid);
    }
}
