/*
 * Handles /warn. After the sender, moderator permission and argument checks, it joins every
 * argument after the name into the reason. It then passes that reason, the sender and the resolved
 * offline player to the punishment manager with the Minecraft source. Unlike ban and mute, there
 * is no check of an existing state first, so each warning is passed on.
 */
package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Warns a named player, who may be offline.
 */
public class WarnCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public WarnCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player staff)) {
            sender.sendMessage("Not supported from console.");
            return true;
        }

        if (!staff.hasPermission("quareto.mod")) {
            staff.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        // A name plus at least one reason word is required, so "/warn Alex" is refused.
        if (args.length < 2) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/warn <player> <reason>")));
            return true;
        }

        // For "/warn Alex spam in chat", the reason is "spam in chat".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // The target may be offline or may never have joined, because Bukkit.getOfflinePlayer
        // returns an object for any name.
        plugin.getPunishmentManager().warn(staff, Bukkit.getOfflinePlayer(args[0]), reason,
                Punishment.Source.MINECRAFT);
        staff.sendMessage(plugin.getConfigManager().getMessage("warn.success", Map.of("player", args[0])));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
