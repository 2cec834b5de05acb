/*
 * Handles /report for any player sender. It requires a name and a reason, and resolves the name
 * among online players only. It then creates the report through the report manager and tells the
 * reporter the new report's id.
 */
package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.models.Report;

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
 * Lets any player report an online player to staff. There is no permission check.
 */
public class ReportCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public ReportCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player reporter)) {
            sender.sendMessage("Not supported from console.");
            return true;
        }

        // A name plus at least one reason word is required.
        if (args.length < 2) {
            reporter.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/report <player> <reason>")));
            return true;
        }

        Player reported = Bukkit.getPlayer(args[0]);
        // Only online players can be reported: an offline or unknown name stops here before any
        // report is created.
        if (reported == null) {
            reporter.sendMessage(plugin.getConfigManager().getMessage("player-not-online",
                    Map.of("player", args[0])));
            return true;
        }

        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        // The returned report is used here only for its id in the confirmation message.
        Report report = plugin.getReportManager().createReport(reporter, reported, reason);
        reporter.sendMessage(plugin.getConfigManager().getMessage("report.sent",
                Map.of("player", reported.getName(), "id", report.getId())));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
