/*
 * Resolves `%quareto_<params>%` placeholders for PlaceholderAPI by reading from the plugin's rank,
 * punishment, stats and staff managers. `onRequest` first handles rank, staff and punishment
 * flags, then looks up the player's `StaffStats` and handles the stat and staff-mode keys. Values
 * that need a `Player` object fall back to a fixed default when the player is offline.
 */
package com.quareto.placeholders;

import com.quareto.QuareTo;
import com.quareto.models.StaffStats;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion answering %quareto_<params>% requests; an unmatched params value
 * returns null, so the placeholder text is left unresolved.
 */
public class QuareToExpansion extends PlaceholderExpansion {

    private final QuareTo plugin;

    public QuareToExpansion(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override @NotNull public String getIdentifier() { return "quareto"; }
    @Override @NotNull public String getAuthor()     { return "ExampleDev"; }
    /**
     * The version is read from the plugin's descriptor, so it follows the plugin's own version.
     */
    @Override @NotNull public String getVersion()    { return plugin.getDescription().getVersion(); }
    /**
     * Returning true keeps this expansion registered when PlaceholderAPI reloads its expansions.
     */
    @Override public boolean persist()               { return true; }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // A null player yields an empty string, while an unknown params value yields null.
        if (player == null) return "";

        switch (params) {
            case "rank": {
                // `getPlayer` is null for offline players, so the rank defaults to "Player".
                Player p = player.getPlayer();
                if (p == null) return "Player";
                return plugin.getRankManager().getStaffRankRaw(p);
            }
            case "is_staff": {
                Player p = player.getPlayer();
                if (p == null) return "false";
                return String.valueOf(plugin.getRankManager().isStaff(p));
            }
            // Mute and ban checks go by UUID, so they also answer for offline players.
            case "is_muted":
                return String.valueOf(plugin.getPunishmentManager().isMuted(player.getUniqueId()));
            case "is_banned":
                return String.valueOf(plugin.getPunishmentManager().isBanned(player.getUniqueId()));
        }

        // Stats placeholders
        StaffStats stats = plugin.getStatsManager().getStats(player.getUniqueId());
        switch (params) {
            case "stat_bans":           return String.valueOf(stats.getTotalBans());
            case "stat_mutes":          return String.valueOf(stats.getTotalMutes());
            case "stat_kicks":          return String.valueOf(stats.getTotalKicks());
            case "stat_warnings":       return String.valueOf(stats.getTotalWarnings());
            case "stat_reports":        return String.valueOf(stats.getReportsHandled());
            case "stat_sos":            return String.valueOf(stats.getSosUses());
            case "stat_afk_time":       return stats.getFormattedAfkTime();
            case "stat_history_checks": return String.valueOf(stats.getHistoryChecks());
            // These two keys also need the player online, and report "false" otherwise.
            case "is_afk": {
                Player p = player.getPlayer();
                if (p == null) return "false";
                return String.valueOf(plugin.getStaffManager().isAfk(p.getUniqueId()));
            }
            case "staff_chat_enabled": {
                Player p = player.getPlayer();
                if (p == null) return "false";
                return String.valueOf(plugin.getStaffManager().isStaffChatEnabled(p.getUniqueId()));
            }
        }
        return null;
    }
}
