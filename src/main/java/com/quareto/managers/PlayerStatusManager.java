/*
 * Reduces a player's state to a single status label for display.
 */
package com.quareto.managers;

import com.quareto.QuareTo;

import java.util.UUID;

import org.bukkit.Bukkit;

public class PlayerStatusManager {

    private final QuareTo plugin;

    public enum PlayerStatus {
        SUSPENDED("SUSPENDED"), BANNED("BANNED"), MUTED("MUTED"), ONLINE("ONLINE"), OFFLINE("OFFLINE");
        private final String label;
        PlayerStatus(String label) { this.label = label; }
        public String getLabel() { return label; }
    }

    public PlayerStatusManager(QuareTo plugin) { this.plugin = plugin; }

    /**
     * Checks run in priority order and the first match wins, so a player who is banned, muted and
     * online reports BANNED. ONLINE only means present on this server while not suspended, banned
     * or muted.
     */
    public PlayerStatus getStatus(UUID uuid) {
        if (plugin.getSuspensionManager().isSuspended(uuid)) return PlayerStatus.SUSPENDED;
        if (plugin.getPunishmentManager().isBanned(uuid)) return PlayerStatus.BANNED;
        if (plugin.getPunishmentManager().isMuted(uuid)) return PlayerStatus.MUTED;
        if (Bukkit.getPlayer(uuid) != null) return PlayerStatus.ONLINE;
        return PlayerStatus.OFFLINE;
    }

    public String getDisplayStatus(UUID uuid) {
        return getStatus(uuid).getLabel();
    }
}
