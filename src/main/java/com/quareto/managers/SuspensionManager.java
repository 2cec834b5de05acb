/*
 * Issues and lifts player suspensions by writing records through the database manager, bumping the
 * acting staff member's counters in the stats manager, kicking or notifying online players, and
 * logging to the Discord bot when one exists. Suspension state is read from the database on each
 * query rather than held here. isSuspended also deactivates records whose time has passed.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.models.StaffStats;
import com.quareto.models.Suspension;
import com.quareto.utils.ColorUtil;
import com.quareto.utils.PunishmentIdGenerator;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class SuspensionManager {

    private final QuareTo plugin;

    public SuspensionManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    /**
     * Builds the record with the current time as the issue time and active set true, and saves it
     * before touching stats. It kicks the target only if they are online, and records an offline
     * target with no known name as "Unknown". A negative duration makes the suspension permanent,
     * and the kick screen then shows "Permanent".
     */
    public Suspension suspend(Player staff, OfflinePlayer target, String reason,
                               long duration, Punishment.Source source) {
        String id = PunishmentIdGenerator.generate("SUS");
        Suspension suspension = new Suspension(id, target.getUniqueId(),
                target.getName() != null ? target.getName() : "Unknown",
                staff.getUniqueId(), staff.getName(), reason, duration,
                System.currentTimeMillis(), true, source);

        plugin.getDatabaseManager().saveSuspension(suspension);

        // The increment changes only this StaffStats object, so the object is handed back to
        // saveStats afterwards; the same fetch, increment and save sequence appears in unsuspend.
        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        stats.incrementSuspensions();
        plugin.getStatsManager().saveStats(stats);

        Player online = Bukkit.getPlayer(target.getUniqueId());
        if (online != null) {
            online.kick(ColorUtil.component("&c&lSUSPENDED\n" +
                    "&7Reason: &f" + reason + "\n" +
                    "&7Duration: &f" + suspension.getFormattedDuration()));
        }

        notifyStaff("&8[&6QuareTo&8] &f" + staff.getName() +
                " &7suspended &f" + suspension.getPlayerName() +
                " &7for: &f" + reason);

        // The Discord bot may be absent, so the call is guarded; false is passed here and true
        // from unsuspend.
        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().logSuspension(suspension, false);
        }

        return suspension;
    }

    /**
     * Does nothing when no active suspension is found, so lifting a suspension twice changes no
     * stats and sends no notice. The Discord log receives the record as it was fetched before
     * deactivation.
     */
    public void unsuspend(Player staff, OfflinePlayer target) {
        Suspension active = getActiveSuspension(target.getUniqueId());
        if (active == null) return;

        plugin.getDatabaseManager().deactivateSuspension(active.getId());

        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        stats.incrementUnsuspensions();
        plugin.getStatsManager().saveStats(stats);

        notifyStaff("&8[&6QuareTo&8] &f" + staff.getName() +
                " &7unsuspended &f" + (target.getName() != null ? target.getName() : "Unknown"));

        if (plugin.getDiscordBot() != null) {
            plugin.getDiscordBot().logSuspension(active, true);
        }
    }

    /**
     * An expired record is deactivated in the database and reported as not suspended. Example:
     * issued at 1,000 with duration 500 gives expiresAt 1,500, so a check at 1,600 deactivates it
     * and returns false.
     */
    public boolean isSuspended(UUID uuid) {
        Suspension s = getActiveSuspension(uuid);
        if (s == null) return false;
        if (s.isExpired()) {
            plugin.getDatabaseManager().deactivateSuspension(s.getId());
            return false;
        }
        return true;
    }

    /**
     * Does not check expiry; use isSuspended where a timed-out suspension must count as lifted.
     */
    public Suspension getActiveSuspension(UUID uuid) {
        return plugin.getDatabaseManager().getActiveSuspension(uuid);
    }

    public List<Suspension> getSuspensions(UUID uuid) {
        return plugin.getDatabaseManager().getSuspensions(uuid);
    }

    /**
     * Colours the message once, then sends it only to online players the rank manager counts as
     * staff.
     */
    private void notifyStaff(String message) {
        String formatted = ColorUtil.colorize(message);
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(formatted));
    }
}
