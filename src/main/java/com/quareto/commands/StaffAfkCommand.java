/*
 * Handles /staffafk and /safk: StaffManager.toggleAfk flips the player's AFK flag and returns the
 * new state, which selects both the confirmation sent to the player and the line broadcast to
 * staff through PunishmentManager.notifyStaff. Afterwards the bot's staff list is refreshed when
 * the bot is running.
 */
package com.quareto.commands;

import com.quareto.QuareTo;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class StaffAfkCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public StaffAfkCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The console is refused because AFK state is keyed by player UUID.
        if (!(sender instanceof Player staff)) {
            sender.sendMessage("Not supported from console.");
            return true;
        }

        if (!staff.hasPermission("quareto.jrmod")) {
            staff.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        boolean isAfk = plugin.getStaffManager().toggleAfk(staff.getUniqueId());

        if (isAfk) {
            staff.sendMessage(plugin.getConfigManager().getMessage("staffafk.enabled"));
            // Both broadcast templates come from messages with a built-in fallback, and only
            // {player} is replaced in them.
            plugin.getPunishmentManager().notifyStaff(
                    plugin.getConfigManager().getMessages().getString("staffafk.broadcast",
                            "&8[&cQuareTo&8] &f{player} &7is now &eAFK&7.")
                            .replace("{player}", staff.getName()));
        } else {
            staff.sendMessage(plugin.getConfigManager().getMessage("staffafk.disabled"));
            plugin.getPunishmentManager().notifyStaff(
                    plugin.getConfigManager().getMessages().getString("staffafk.broadcast-back",
                            "&8[&cQuareTo&8] &f{player} &7is back from AFK.")
                            .replace("{player}", staff.getName()));
        }

        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().updateStaffList();
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
