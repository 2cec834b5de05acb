package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.utils.TimeUtil;

import java.util.Arrays;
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
 * Bans a named player, who may be offline, for a duration such as 30m, 1d or 1h30m.
 */
public class TempBanCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public TempBanCommand(QuareTo plugin) {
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

        if (args.length < 3) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/tempban <player> <duration> <reason>")));
            return true;
        }

        // parseDuration gives -1 for "permanent" and 0 for text without a known unit, so only a
        // positive result is a temporary ban.
        long duration = TimeUtil.parseDuration(args[1]);
        if (duration <= 0) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-duration",
                    Map.of("duration", args[1])));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (plugin.getPunishmentManager().isBanned(target.getUniqueId())) {
            staff.sendMessage(plugin.getConfigManager().getMessage("ban.already-banned",
                    Map.of("player", args[0])));
            return true;
        }

        String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        plugin.getPunishmentManager().ban(staff, target, reason, duration, Punishment.Source.MINECRAFT);
        staff.sendMessage(plugin.getConfigManager().getMessage("ban.success", Map.of("player", args[0])));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
