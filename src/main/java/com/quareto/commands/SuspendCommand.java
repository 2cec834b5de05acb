/*
 * Handles /suspend. After the sender, moderator permission and argument checks, it parses the
 * duration, rejects a target whose UUID is already suspended, then joins the rest into the reason.
 * The result goes to the suspension manager with the Minecraft source. It accepts both timed and
 * permanent suspensions.
 */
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
 * Suspends a named player, who may be offline, for a duration or permanently.
 */
public class SuspendCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public SuspendCommand(QuareTo plugin) {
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

        // Player, duration and at least one reason word are required, so "/suspend Alex 1d" is
        // refused.
        if (args.length < 3) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/suspend <player> <duration|permanent> <reason>")));
            return true;
        }

        // Only 0 is refused: "permanent" parses to -1, which the suspension stores as permanent.
        long duration = TimeUtil.parseDuration(args[1]);
        // Unlike /tempban, "/suspend Alex permanent cheating" passes with -1, while text with no
        // known unit, such as "/suspend Alex soon cheating", parses to 0 and stops here.
        if (duration == 0) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-duration",
                    Map.of("duration", args[1])));
            return true;
        }

        // The duration is validated before the name is resolved, so a bad duration is reported
        // even for a player who is already suspended.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (plugin.getSuspensionManager().isSuspended(target.getUniqueId())) {
            staff.sendMessage(plugin.getConfigManager().getMessage("suspend.already-suspended",
                    Map.of("player", args[0])));
            return true;
        }

        // The reason always starts at index 2: [Alex, 1d, x, ray] gives "x ray".
        String reason = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        plugin.getSuspensionManager().suspend(staff, target, reason, duration, Punishment.Source.MINECRAFT);
        staff.sendMessage(plugin.getConfigManager().getMessage("suspend.success", Map.of("player", args[0])));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
