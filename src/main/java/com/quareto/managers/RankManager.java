/*
 * Loads rank definitions from the ranks config and resolves a player's rank through permissions.
 * loadRanks rebuilds the list from each key under 'ranks' except 'default', using the key itself
 * as the permission node, then sorts it by priority, highest first. The lookup methods walk that
 * order and return the first rank whose permission the player holds, so the highest-priority match
 * wins. Staff status is separate and depends only on one fixed permission.
 */
package com.quareto.managers;

import com.quareto.QuareTo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class RankManager {

    private final QuareTo plugin;
    /**
     * Sorted by priority, highest first, after every loadRanks; the lookups rely on this order.
     */
    private final List<RankEntry> ranks = new ArrayList<>();

    public record RankEntry(String permission, String display, String color, int priority) {}

    public RankManager(QuareTo plugin) {
        this.plugin = plugin;
        // Loaded in the constructor so lookups work as soon as the manager exists.
        loadRanks();
    }

    public void loadRanks() {
        // Cleared first so a reload replaces the ranks instead of appending duplicates.
        ranks.clear();
        ConfigurationSection section = plugin.getConfigManager().getRanks().getConfigurationSection("ranks");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            if (key.equals("default")) continue;
            // Missing fields fall back: display to the key, color to &7, priority to 0.
            String display = section.getString(key + ".display", key);
            String color = section.getString(key + ".color", "&7");
            int priority = section.getInt(key + ".priority", 0);
            ranks.add(new RankEntry(key, display, color, priority));
        }

        // Sort by priority descending
        ranks.sort((a, b) -> Integer.compare(b.priority(), a.priority()));
    }

    /**
     * Returns the color codes joined to the display name, or "&7Player" when no rank permission
     * matches.
     */
    public String getStaffRank(Player player) {
        for (RankEntry rank : ranks) {
            if (player.hasPermission(rank.permission())) {
                return rank.color() + rank.display();
            }
        }
        return "&7Player";
    }

    /**
     * Same walk as getStaffRank, without the color prefix.
     */
    public String getStaffRankRaw(Player player) {
        for (RankEntry rank : ranks) {
            if (player.hasPermission(rank.permission())) {
                return rank.display();
            }
        }
        return "Player";
    }

    public boolean isStaff(Player player) {
        // Staff = has the quareto.helper permission
        return player.hasPermission("quareto.helper");
    }

    public List<RankEntry> getRanks() {
        // A read-only view over the live list, so it reflects later reloads.
        return Collections.unmodifiableList(ranks);
    }

    /**
     * Returns 0 with no match, the same value as a rank configured without a priority.
     */
    public int getStaffPriority(Player player) {
        for (RankEntry rank : ranks) {
            if (player.hasPermission(rank.permission())) {
                return rank.priority();
            }
        }
        return 0;
    }
}
