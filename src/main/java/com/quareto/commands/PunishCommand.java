/*
 * Handles /punish. After the sender, helper permission and one-argument checks, it resolves the
 * name to an OfflinePlayer and has the GUI manager open the punish menu for that player.
 */
package com.quareto.commands;

import com.quareto.QuareTo;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Opens the punish menu for a named player, who may be offline.
 */
public class PunishCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public PunishCommand(QuareTo plugin) {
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

        // Exactly one name is accepted, so "/punish Alex spam" is refused rather than having the
        // extra word ignored.
        if (args.length != 1) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/punish <player>")));
            return true;
        }

        // Nothing checks current bans, mutes or online status here, and the target need not have
        // joined before.
        plugin.getGuiManager().openPunishMenu(staff, Bukkit.getOfflinePlayer(args[0]));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
