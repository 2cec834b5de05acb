/*
 * Handles /staffstats: shows the counters StatsManager keeps for one player, either the name given
 * as the first argument or the sender when none is given. The output is a fixed block of lines
 * read from one StaffStats object, and nothing is changed.
 */
package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.models.StaffStats;
import com.quareto.utils.ColorUtil;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class StaffStatsCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public StaffStatsCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("quareto.helper")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        UUID targetUUID;
        String targetName;

        if (args.length >= 1) {
            // Bukkit.getOfflinePlayer(String) returns a player object even for a name never seen
            // on this server, so a UUID is always obtained; the header then shows the name exactly
            // as typed, not as stored.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
            targetUUID = target.getUniqueId();
            targetName = args[0];
        } else if (sender instanceof Player p) {
            targetUUID = p.getUniqueId();
            targetName = p.getName();
        } else {
            // The console has no UUID to fall back on, so it must name a player.
            sender.sendMessage("Specify a player name.");
            return true;
        }

        StaffStats stats = plugin.getStatsManager().getStats(targetUUID);

        sender.sendMessage(ColorUtil.colorize("&8&m---&r &cStats: &f" + targetName + " &8&m---"));
        sender.sendMessage(ColorUtil.colorize(" &7Bans: &f" + stats.getTotalBans()));
        sender.sendMessage(ColorUtil.colorize(" &7Mutes: &f" + stats.getTotalMutes()));
        sender.sendMessage(ColorUtil.colorize(" &7Kicks: &f" + stats.getTotalKicks()));
        sender.sendMessage(ColorUtil.colorize(" &7Warnings: &f" + stats.getTotalWarnings()));
        sender.sendMessage(ColorUtil.colorize(" &7Reports Handled: &f" + stats.getReportsHandled()));
        sender.sendMessage(ColorUtil.colorize(" &7SOS Uses: &f" + stats.getSosUses()));
        sender.sendMessage(ColorUtil.colorize(" &7Alt Lookups: &f" + stats.getAltLookups()));
        sender.sendMessage(ColorUtil.colorize(" &7Suspensions: &f" + stats.getSuspensions()));
        sender.sendMessage(ColorUtil.colorize(" &7Unsuspensions: &f" + stats.getUnsuspensions()));
        sender.sendMessage(ColorUtil.colorize(" &7AFK Time: &f" + stats.getFormattedAfkTime()));
        sender.sendMessage(ColorUtil.colorize(" &7History Checks: &f" + stats.getHistoryChecks()));
        sender.sendMessage(ColorUtil.colorize("&8&m-----------------------------------"));

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Completes only the first argument, from players online now, matching the typed prefix
        // case-insensitively: typing ST offers every online name starting with st in any case.
        // Offline staff are not suggested, though the command accepts their names.
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
