/*
 * Handles /reports. A player sender with the helper permission gets the reports menu from the GUI
 * manager, and tab completion offers nothing.
 */
package com.quareto.commands;

import com.quareto.QuareTo;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Opens the reports menu on the Open Reports tab.
 */
public class ReportsCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public ReportsCommand(QuareTo plugin) {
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

        // Any arguments are ignored rather than refused, unlike the commands that check
        // args.length, so "/reports extra" still opens the menu.
        plugin.getGuiManager().openReports(staff);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
