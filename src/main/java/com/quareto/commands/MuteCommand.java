/*
 * Handles /mute and, when the temporary flag is set, /tempmute. A call runs through checks for a
 * player sender, the helper permission and the argument count, then parses the duration, then
 * checks whether the target's UUID is already muted. The remaining arguments are joined into the
 * reason and passed to the punishment manager with the Minecraft source. Every path returns true,
 * so errors reach the sender only through the configured messages.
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
 * Permanently mutes a named player, who may be offline. TempMuteCommand is the same with a
 * duration before the reason.
 */
public class MuteCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;
    /**
     * Fixed at construction. It decides where the reason begins, which usage text is shown and
     * whether args[1] is parsed as a duration.
     */
    private final boolean temporary;

    public MuteCommand(QuareTo plugin) {
        this(plugin, false);
    }

    protected MuteCommand(QuareTo plugin, boolean temporary) {
        this.plugin = plugin;
        this.temporary = temporary;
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

        // This is the index of the first reason word. For "/tempmute Alex 30m caps", args is
        // [Alex, 30m, caps], so the reason starts at 2. "/tempmute Alex 30m" has length 2, not
        // above 2, and gets the usage message.
        int reasonStart = temporary ? 2 : 1;
        if (args.length <= reasonStart) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", Map.of("usage",
                    temporary ? "/tempmute <player> <duration> <reason>" : "/mute <player> <reason>")));
            return true;
        }

        // parseDuration gives -1 for "permanent" and 0 for text without a known unit, so only a
        // positive result is a temporary mute.
        long duration = temporary ? TimeUtil.parseDuration(args[1]) : -1;
        // The -1 from "permanent" is refused here as well, so "/tempmute Alex permanent caps" is
        // rejected and a permanent mute has to come from /mute.
        if (temporary && duration <= 0) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-duration",
                    Map.of("duration", args[1])));
            return true;
        }

        // The duration is validated before the name is resolved, so a bad duration is reported
        // even for a player who is already muted.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (plugin.getPunishmentManager().isMuted(target.getUniqueId())) {
            staff.sendMessage(plugin.getConfigManager().getMessage("mute.already-muted",
                    Map.of("player", args[0])));
            return true;
        }

        // For /mute the reason starts at 1 and the duration passed along is -1.
        String reason = String.join(" ", Arrays.copyOfRange(args, reasonStart, args.length));
        plugin.getPunishmentManager().mute(staff, target, reason, duration, Punishment.Source.MINECRAFT);
        staff.sendMessage(plugin.getConfigManager().getMessage("mute.success", Map.of("player", args[0])));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
