package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;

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
 * Permanently mutes a named player, who may be offline.
 */
public class MuteCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public MuteCommand(QuareTo plugin) {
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

        if (args.length < 2) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/mute <player> <reason>")));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (plugin.getPunishmentManager().isMuted(target.getUniqueId())) {
            staff.sendMessage(plugin.getConfigManager().getMessage("mute.already-muted",
                    Map.of("player", args[0])));
            return true;
        }

        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        plugin.getPunishmentManager().mute(staff, target, reason, -1, Punishment.Source.MINECRAFT);
        staff.sendMessage(plugin.getConfigManager().getMessage("mute.success", Map.of("player", args[0])));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
