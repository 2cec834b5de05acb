/*
 * Finds other accounts seen on the same address as a player, both on demand and on each join. On
 * join the address is matched in the database, and online staff get a comma-joined alert. The
 * detection is then saved and, if the bot exists, logged. Lookups by staff bump their alt lookup
 * count in stats.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.AltAccount;
import com.quareto.models.StaffStats;
import com.quareto.utils.ColorUtil;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class AltManager {

    private final QuareTo plugin;

    public AltManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    public List<AltAccount> getKnownAlts(OfflinePlayer target) {
        String ip = plugin.getDatabaseManager().getPlayerIp(target.getUniqueId());
        // A blank, missing or "unknown" stored address yields an empty immutable list instead of a
        // database lookup.
        if (ip == null || ip.isBlank() || ip.equalsIgnoreCase("unknown")) {
            return List.of();
        }
        return plugin.getDatabaseManager().getPlayersByIp(ip, target.getUniqueId());
    }

    public void handleJoin(Player player, String ip) {
        if (ip == null || ip.isBlank() || ip.equalsIgnoreCase("unknown")) {
            return;
        }

        List<AltAccount> alts = plugin.getDatabaseManager().getPlayersByIp(ip, player.getUniqueId());
        if (alts.isEmpty()) {
            return;
        }

        // Joins names with ", ", so alts A and B give "A, B"; the same string is saved to the
        // database and sent to the bot.
        StringBuilder names = new StringBuilder();
        for (AltAccount alt : alts) {
            if (!names.isEmpty()) names.append(", ");
            names.append(alt.getName());
        }

        String alert = ColorUtil.colorize("&8[&cALT DETECTED&8] &f" + player.getName()
                + " &7shares IP with: &f" + names);

        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(alert));

        plugin.getDatabaseManager().saveAltDetection(player.getUniqueId(), player.getName(),
                ip, names.toString());

        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().logAltDetection(player.getName(),
                    player.getUniqueId().toString(), ip, names.toString());
        }
    }

    public void recordLookup(Player staff, OfflinePlayer target) {
        // Reads, increments and writes back the staff member's stats record; the target's name
        // falls back to "Unknown" for the bot log.
        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        stats.incrementAltLookups();
        plugin.getStatsManager().saveStats(stats);

        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().logAltLookup(staff.getName(),
                    target.getName() != null ? target.getName() : "Unknown");
        }
    }
}
