package com.quareto.commands;

import com.quareto.QuareTo;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * Reloads the configuration files, the AutoMod word lists and the staff ranks. There is no Player
 * check, so the console can run it too.
 */
public class ReloadCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public ReloadCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("quareto.admin")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        // The word lists and ranks are read from the configurations, so those reload first.
        plugin.getConfigManager().reloadAll();
        plugin.getAutoModManager().loadWordLists();
        plugin.getRankManager().loadRanks();

        sender.sendMessage(plugin.getConfigManager().getMessage("reload.success"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
