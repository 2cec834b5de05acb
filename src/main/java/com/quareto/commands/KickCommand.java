/*
 * Handles /kick. After the sender, moderator permission and argument checks, it resolves the name
 * among online players only, joins the remaining arguments into the reason and passes both to the
 * punishment manager's kick.
 */
package com.quareto.commands;

import com.quareto.QuareTo;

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
 * Kicks a named player, who must be online.
 */
public class KickCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public KickCommand(QuareTo plugin) {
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

        // A name plus at least one reason word is required, so "/kick Alex" on its own is refused.
        if (args.length < 2) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/kick <player> <reason>")));
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        // Bukkit.getPlayer returns null when no online player matches, so an offline or unknown
        // name stops here instead of reaching kick.
        if (target == null) {
            staff.sendMessage(plugin.getConfigManager().getMessage("player-not-online",
                    Map.of("player", args[0])));
            return true;
        }

        // For "/kick Alex stop spamming", args is [Alex, stop, spamming] and the reason is "stop
        // spamming".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        plugin.getPunishmentManager().kick(staff, target, reason);
        // The reply uses the resolved player's name rather than the typed argument, unlike the
        // commands here that accept offline targets.
        staff.sendMessage(plugin.getConfigManager().getMessage("kick.success",
                Map.of("player", target.getName())));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
