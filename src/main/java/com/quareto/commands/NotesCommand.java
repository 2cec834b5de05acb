package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.gui.HistoryGUI;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Opens a named player's history menu on the Notes page.
 */
public class NotesCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public NotesCommand(QuareTo plugin) {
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
                    Map.of("usage", "/notes <player>")));
            return true;
        }

        plugin.getGuiManager().openHistory(staff, Bukkit.getOfflinePlayer(args[0]),
                HistoryGUI.HistoryPage.NOTES);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
