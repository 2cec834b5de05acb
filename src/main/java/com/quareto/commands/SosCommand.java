/*
 * Handles /sos: a staff player sends a help request that every other online staff member receives
 * as a chat line, a title and a sound, and that is also logged through the bot when it is running.
 * Checks run in order: player sender, quareto.helper permission, non-empty message, then the
 * per-player cooldown held in StaffManager; only after all pass is the cooldown started and the
 * SOS counted in the sender's stats.
 */
package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.utils.ColorUtil;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class SosCommand implements CommandExecutor, TabCompleter {

    private final QuareTo plugin;
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    public SosCommand(QuareTo plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Players only, since the alert carries the sender's world and coordinates.
        if (!(sender instanceof Player staff)) {
            sender.sendMessage("Not supported from console.");
            return true;
        }

        if (!staff.hasPermission("quareto.helper")) {
            staff.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        if (args.length < 1) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage",
                    Map.of("usage", "/sos <message>")));
            return true;
        }

        // The remaining value from StaffManager goes into {time} unconverted, so its unit is
        // whatever that method returns.
        if (plugin.getStaffManager().isOnSosCooldown(staff.getUniqueId())) {
            long remaining = plugin.getStaffManager().getSosRemainingCooldown(staff.getUniqueId());
            staff.sendMessage(plugin.getConfigManager().getMessage("sos.cooldown",
                    Map.of("time", String.valueOf(remaining))));
            return true;
        }

        // The cooldown starts before the alert is built or sent, so anything that fails afterwards
        // still uses it up.
        plugin.getStaffManager().setSosCooldown(staff.getUniqueId());

        String message = String.join(" ", args);
        // The int casts truncate toward zero: a position of x = -3.7 shows as -3, not the block
        // coordinate -4.
        int x = (int) staff.getLocation().getX();
        int y = (int) staff.getLocation().getY();
        int z = (int) staff.getLocation().getZ();
        String world = staff.getWorld().getName();

        plugin.getStatsManager().getStats(staff.getUniqueId()).incrementSosUses();
        plugin.getStatsManager().saveStats(plugin.getStatsManager().getStats(staff.getUniqueId()));

        // Placeholders are filled in sequence with {message} last, so text the player typed, such
        // as a literal {world}, is never itself substituted.
        String alertMsg = plugin.getConfigManager().getMessages()
                .getString("sos.alert", "&c&l[SOS] &f{player} &cneeds help!")
                .replace("{player}", staff.getName())
                .replace("{world}", world)
                .replace("{x}", String.valueOf(x))
                .replace("{y}", String.valueOf(y))
                .replace("{z}", String.valueOf(z))
                .replace("{message}", message);

        List<Player> onlineStaff = plugin.getStaffManager().getOnlineStaff();

        // allMatch is also true for an empty list, so the sender gets sos.no-staff both when no
        // staff is online and when the sender is the only one listed; the loop below skips the
        // sender for the same reason.
        if (onlineStaff.stream().allMatch(s -> s.getUniqueId().equals(staff.getUniqueId()))) {
            staff.sendMessage(plugin.getConfigManager().getMessage("sos.no-staff"));
        } else {
            staff.sendMessage(plugin.getConfigManager().getMessage("sos.sent"));
        }

        for (Player s : onlineStaff) {
            if (!s.getUniqueId().equals(staff.getUniqueId())) {
                s.sendMessage(ColorUtil.colorize(alertMsg));
                s.showTitle(Title.title(LEGACY.deserialize("&c&lSOS ALERT"),
                        LEGACY.deserialize("&f" + staff.getName() + " &7needs help!")));
                s.playSound(s.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 1.0f);
            }
        }

        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().logSos(staff.getName(), world, x, y, z, message);
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return List.of();
    }
}
