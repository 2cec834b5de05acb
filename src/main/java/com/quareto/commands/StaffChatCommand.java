/*
 * Handles /staffchat for player senders with the helper permission. The arguments decide between
 * sending one staff-chat message and toggling the sender's staff-chat mode; both actions go
 * through the staff manager.
 */
package com.quareto.commands;

import com.quareto.QuareTo;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Without arguments toggles the sender's staff-chat mode; with arguments sends them as one staff
 * chat line.
 */
public class StaffChatCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public StaffChatCommand(QuareTo plugin) {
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

        // When there are any arguments, the message is sent and the mode is left untouched. For
        // example, args [hello, team] send "hello team".
        if (args.length > 0) {
            plugin.getStaffManager().sendStaffChat(staff, String.join(" ", args));
            return true;
        }

        // The mode is keyed by UUID, and toggleStaffChat returns the new state, which selects the
        // enabled or disabled message.
        boolean enabled = plugin.getStaffManager().toggleStaffChat(staff.getUniqueId());
        staff.sendMessage(plugin.getConfigManager().getMessage(
                enabled ? "staffchat.enabled" : "staffchat.disabled"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
