/*
 * Handles /stafflist: prints every player StaffManager reports as online staff, each with the rank
 * from RankManager and an [AFK] tag when flagged, between a header and a total line. The console
 * may run it, because only the permission is checked.
 */
package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.utils.ColorUtil;

import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class StaffListCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;

    public StaffListCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("quareto.jrmod")) {
            sender.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        List<Player> staff = plugin.getStaffManager().getOnlineStaff();

        sender.sendMessage(ColorUtil.colorize("&8&m---&r &cOnline Staff &8&m---"));

        // An empty list still prints the header and then a total of 0.
        if (staff.isEmpty()) {
            sender.sendMessage(ColorUtil.colorize("  &7No staff members are currently online."));
        } else {
            for (Player p : staff) {
                String rank = plugin.getRankManager().getStaffRank(p);
                boolean isAfk = plugin.getStaffManager().isAfk(p.getUniqueId());
                String afkTag = isAfk ? " &e[AFK]" : "";
                sender.sendMessage(ColorUtil.colorize("  &7[" + rank + "&7] &f" + p.getName() + afkTag));
            }
        }

        // The total counts AFK staff as well.
        sender.sendMessage(ColorUtil.colorize("&8&m---&r &7Total: &f" + staff.size() + " &8&m---"));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
