/*
 * Handles /unmute. After the sender, helper permission and one-argument checks, it resolves the
 * name to an OfflinePlayer. If that UUID has an active mute, it asks the punishment manager to
 * lift it. Otherwise it only tells the sender that the player is not muted.
 */
package com.quareto.commands;

import com.quareto.QuareTo;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Lifts the active mute of a named player, who may be offline.
 */
public class UnmuteCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public UnmuteCommand(QuareTo plugin) {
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

        // Exactly one name is accepted; no reason is taken for lifting a mute.
        if (args.length != 1) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/unmute <player>")));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // The mute must be active for the resolved UUID. Otherwise the not-muted message is sent
        // and unmute is never called.
        if (!plugin.getPunishmentManager().isMuted(target.getUniqueId())) {
            staff.sendMessage(plugin.getConfigManager().getMessage("unmute.not-muted",
                    Map.of("player", args[0])));
            return true;
        }

        plugin.getPunishmentManager().unmute(staff, target);
        // The reply echoes the name as typed, not as stored.
        staff.sendMessage(plugin.getConfigManager().getMessage("unmute.success", Map.of("player", args[0])));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
