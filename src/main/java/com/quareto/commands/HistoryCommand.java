package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.models.StaffStats;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Opens a named player's history menu and counts it as a history check, as the punish menu's
 * HISTORY button does.
 */
public class HistoryCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public HistoryCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player staff)) {
            sender.sendMessage("Not supported from console.");
            return true;
        }

        if (!staff.hasPermission("quareto.helper")) {
            staff.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        if (args.length != 1) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/history <player>")));
            return true;
        }

        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        stats.incrementHistoryChecks();
        plugin.getStatsManager().saveStats(stats);

        plugin.getGuiManager().openHistory(staff, Bukkit.getOfflinePlayer(args[0]));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
