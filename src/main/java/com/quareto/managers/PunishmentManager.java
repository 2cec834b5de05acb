/*
 * Creates, lifts and checks bans, mutes, kicks and warnings for players. Each punishing method
 * builds a record with a freshly generated ID and the current time, and stores it through the
 * plugin's database manager. It then acts on the target if they are online (a kick screen or a
 * chat message) and adds to the acting staff member's counter through the stats manager. Finally
 * it broadcasts a notice to online staff and, when a Discord bot exists, logs the event there. Ban
 * and mute state is never held in memory here; the check methods read it from the database and
 * deactivate a record they find expired, so checking can write to storage.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.models.StaffStats;
import com.quareto.models.Warning;
import com.quareto.utils.ColorUtil;
import com.quareto.utils.PunishmentIdGenerator;
import com.quareto.utils.TimeUtil;

import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class PunishmentManager {

    private final QuareTo plugin;
    /**
     * Static and shared; it turns '&'-prefixed legacy color codes into Adventure components and is
     * used only by the ban and kick screen builders.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    public PunishmentManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    // ---- Ban ----

    public Punishment ban(Player staff, OfflinePlayer target, String reason, long duration, Punishment.Source source) {
        // Each punishment kind has its own generator method, so ban, mute, kick and warn IDs are
        // produced separately.
        String id = PunishmentIdGenerator.generateBan();
        // OfflinePlayer.getName() can return null for a player the server has never seen;
        // 'Unknown' keeps the stored name, the staff notice and the logs non-null.
        String targetName = target.getName() != null ? target.getName() : "Unknown";

        // The duration is stored as passed; what counts as permanent is decided by
        // Punishment.isPermanent, not here.
        Punishment punishment = new Punishment(
                id,
                target.getUniqueId(), targetName,
                staff.getUniqueId(), staff.getName(),
                Punishment.Type.BAN,
                reason, duration,
                System.currentTimeMillis(),
                source
        );

        // Save the punishment and the matching IP ban
        plugin.getDatabaseManager().savePunishment(punishment);
        // The IP ban is written alongside the player record, so unban has to clear both. The
        // address comes from resolveIp, which prefers the live connection over the stored one.
        plugin.getDatabaseManager().saveIpBan(punishment, resolveIp(target));

        // Kick if online
        Player onlineTarget = Bukkit.getPlayer(target.getUniqueId());
        // Bukkit.getPlayer returns null for an offline target, who then gets no kick; only the
        // records saved above carry the ban.
        if (onlineTarget != null) {
            onlineTarget.kick(buildBanScreen(punishment));
        }

        // Update stats
        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        // Stats come from the StatsManager cache and are changed in place, then saved, which
        // writes them to the database.
        stats.incrementBans();
        plugin.getStatsManager().saveStats(stats);

        notifyStaff("&8[&cQuareTo&8] &f" + staff.getName() + " &7banned &f" + targetName
                + " &7for: &f" + reason);

        // The Discord bot may be null, so every log call in this class is guarded the same way.
        if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logPunishment(punishment);

        return punishment;
    }

    public void unban(Player staff, OfflinePlayer target) {
        // Only the current active BAN record is looked up. With none, the method returns silently:
        // no staff notice, no IP-ban change and no Discord log.
        Punishment active = plugin.getDatabaseManager().getActivePunishment(
                target.getUniqueId(), Punishment.Type.BAN);
        if (active == null) return;

        plugin.getDatabaseManager().deactivatePunishment(active.getId());
        // Clears the IP bans tied to this UUID, matching the pair written by ban.
        plugin.getDatabaseManager().deactivateIpBanForPlayer(target.getUniqueId());

        String targetName = target.getName() != null ? target.getName() : "Unknown";
        notifyStaff("&8[&cQuareTo&8] &f" + staff.getName() + " &7unbanned &f" + targetName);

        if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logUnban(staff, target, active);
    }

    /**
     * True only for an active ban that is not expired. An expired record found here is deactivated
     * in the database as a side effect and reported as not banned.
     */
    public boolean isBanned(UUID playerUUID) {
        Punishment p = plugin.getDatabaseManager().getActivePunishment(playerUUID, Punishment.Type.BAN);
        if (p == null) return false;
        if (p.isExpired()) {
            plugin.getDatabaseManager().deactivatePunishment(p.getId());
            return false;
        }
        return true;
    }

    /**
     * Unlike isBanned, this does not check expiry, so it can return a record that has lapsed but
     * has not yet been deactivated.
     */
    public Punishment getActiveBan(UUID playerUUID) {
        return plugin.getDatabaseManager().getActivePunishment(playerUUID, Punishment.Type.BAN);
    }

    // ---- Mute ----

    public Punishment mute(Player staff, OfflinePlayer target, String reason, long duration, Punishment.Source source) {
        String id = PunishmentIdGenerator.generateMute();
        // Same null-name fallback as in ban, for the stored record and the staff notice.
        String targetName = target.getName() != null ? target.getName() : "Unknown";

        Punishment punishment = new Punishment(
                id,
                target.getUniqueId(), targetName,
                staff.getUniqueId(), staff.getName(),
                Punishment.Type.MUTE,
                reason, duration,
                System.currentTimeMillis(),
                source
        );

        // Mutes have no IP counterpart, so only the player record is saved.
        plugin.getDatabaseManager().savePunishment(punishment);

        Player onlineTarget = Bukkit.getPlayer(target.getUniqueId());
        if (onlineTarget != null) {
            // Permanent and timed mutes read different message keys. Only the timed one fills
            // {duration}, formatted by TimeUtil, and both fill {reason} and {staff} in whatever
            // text is configured.
            if (punishment.isPermanent()) {
                onlineTarget.sendMessage(ColorUtil.colorize(
                        plugin.getConfigManager().getMessages().getString("punishment.muted-permanent",
                                "&cYou have been permanently muted. Reason: &f" + reason)
                        .replace("{reason}", reason)
                        .replace("{staff}", staff.getName())
                ));
            } else {
                onlineTarget.sendMessage(ColorUtil.colorize(
                        plugin.getConfigManager().getMessages().getString("punishment.muted",
                                "&cYou have been muted.")
                        .replace("{reason}", reason)
                        .replace("{duration}", TimeUtil.formatDuration(duration))
                        .replace("{staff}", staff.getName())
                ));
            }
        }

        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        // Mirrors the ban path but increments the mute counter.
        stats.incrementMutes();
        plugin.getStatsManager().saveStats(stats);

        notifyStaff("&8[&cQuareTo&8] &f" + staff.getName() + " &7muted &f" + targetName
                + " &7for: &f" + reason);

        if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logPunishment(punishment);

        return punishment;
    }

    public void unmute(Player staff, OfflinePlayer target) {
        Punishment active = plugin.getDatabaseManager().getActivePunishment(
                target.getUniqueId(), Punishment.Type.MUTE);
        // A missing active mute ends the call with no notice or log.
        if (active == null) return;

        // Unmute touches only the player record, because mute saves no IP entry.
        plugin.getDatabaseManager().deactivatePunishment(active.getId());
        String targetName = target.getName() != null ? target.getName() : "Unknown";
        notifyStaff("&8[&cQuareTo&8] &f" + staff.getName() + " &7unmuted &f" + targetName);

        if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logUnmute(staff, target, active);
    }

    /**
     * Same rule as isBanned: an expired mute is deactivated on the spot and reported as false.
     */
    public boolean isMuted(UUID playerUUID) {
        Punishment p = plugin.getDatabaseManager().getActivePunishment(playerUUID, Punishment.Type.MUTE);
        if (p == null) return false;
        if (p.isExpired()) {
            plugin.getDatabaseManager().deactivatePunishment(p.getId());
            return false;
        }
        return true;
    }

    /**
     * Returns the stored active mute without checking expiry.
     */
    public Punishment getActiveMute(UUID playerUUID) {
        return plugin.getDatabaseManager().getActivePunishment(playerUUID, Punishment.Type.MUTE);
    }

    // ---- Kick ----

    public Punishment kick(Player staff, Player target, String reason) {
        // Takes an online Player because the kick must happen now. The record gets duration 0 and
        // the MINECRAFT source regardless of where the command came from.
        String id = PunishmentIdGenerator.generateKick();

        Punishment punishment = new Punishment(
                id,
                target.getUniqueId(), target.getName(),
                staff.getUniqueId(), staff.getName(),
                Punishment.Type.KICK,
                reason, 0L,
                System.currentTimeMillis(),
                Punishment.Source.MINECRAFT
        );
        // A kick is a one-off event, so it is stored already inactive as history only. The active
        // lookups in this class ask for BAN or MUTE anyway.
        punishment.setActive(false);
        plugin.getDatabaseManager().savePunishment(punishment);

        // Kick the player
        target.kick(buildKickScreen(punishment));

        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        stats.incrementKicks();
        plugin.getStatsManager().saveStats(stats);

        notifyStaff("&8[&cQuareTo&8] &f" + staff.getName() + " &7kicked &f" + target.getName()
                + " &7for: &f" + reason);

        if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logPunishment(punishment);

        return punishment;
    }

    // ---- Warn ----

    public Warning warn(Player staff, OfflinePlayer target, String reason, Punishment.Source source) {
        String id = PunishmentIdGenerator.generateWarn();
        String targetName = target.getName() != null ? target.getName() : "Unknown";

        Warning warning = new Warning(
                id,
                target.getUniqueId(), targetName,
                staff.getUniqueId(), staff.getName(),
                reason,
                System.currentTimeMillis(),
                source
        );
        // The warning is saved before the count is read, so the count the player sees is taken
        // with the new warning already stored.
        plugin.getDatabaseManager().saveWarning(warning);

        int count = plugin.getDatabaseManager().getWarningCount(target.getUniqueId());

        Player onlineTarget = Bukkit.getPlayer(target.getUniqueId());
        if (onlineTarget != null) {
            // The configured message gets {staff}, {reason} and {count} filled in; offline targets
            // receive nothing.
            onlineTarget.sendMessage(ColorUtil.colorize(
                    plugin.getConfigManager().getMessages().getString("punishment.warned",
                            "&eYou have been warned.")
                    .replace("{staff}", staff.getName())
                    .replace("{reason}", reason)
                    .replace("{count}", String.valueOf(count))
            ));
        }

        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        stats.incrementWarnings();
        plugin.getStatsManager().saveStats(stats);

        notifyStaff("&8[&cQuareTo&8] &f" + staff.getName() + " &7warned &f" + targetName
                + " &7for: &f" + reason);

        // Warnings use their own Discord log method rather than logPunishment.
        if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logWarn(warning);

        return warning;
    }

    // ---- Utilities ----

    public void notifyStaff(String message) {
        // The message is colorized once, then sent to each online player that RankManager.isStaff
        // accepts, i.e. holders of quareto.helper.
        String formatted = ColorUtil.colorize(message);
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(formatted));
    }

    /**
     * Builds one multi-line legacy-coded string and converts it in a single deserialize call.
     * Timed bans show duration and expiry, permanent ones just 'Permanent'. The appeal link is
     * read from config with a built-in fallback.
     */
    private Component buildBanScreen(Punishment p) {
        String appealLink = plugin.getConfig().getString("server.appeal-link", "https://appeal.mc-network.example");
        StringBuilder sb = new StringBuilder();
        sb.append("\n&c&lYOU HAVE BEEN BANNED\n");
        sb.append("&8&m================================\n");
        sb.append("&7Reason: &f").append(p.getReason()).append("\n");
        sb.append("&7Staff: &f").append(p.getStaffName()).append("\n");
        if (!p.isPermanent()) {
            sb.append("&7Duration: &f").append(p.getFormattedDuration()).append("\n");
            sb.append("&7Expires: &f").append(p.getFormattedExpiry()).append("\n");
        } else {
            sb.append("&7Duration: &fPermanent\n");
        }
        sb.append("&7ID: &f").append(p.getId()).append("\n");
        sb.append("&7Appeal at: &a").append(appealLink).append("\n");
        sb.append("&8&m================================");
        return LEGACY.deserialize(sb.toString());
    }

    /**
     * Same layout as the ban screen, with a yellow header and no duration lines.
     */
    private Component buildKickScreen(Punishment p) {
        String appealLink = plugin.getConfig().getString("server.appeal-link", "https://appeal.mc-network.example");
        StringBuilder sb = new StringBuilder();
        sb.append("\n&e&lYOU HAVE BEEN KICKED\n");
        sb.append("&8&m================================\n");
        sb.append("&7Reason: &f").append(p.getReason()).append("\n");
        sb.append("&7Staff: &f").append(p.getStaffName()).append("\n");
        sb.append("&7ID: &f").append(p.getId()).append("\n");
        sb.append("&7Appeal at: &a").append(appealLink).append("\n");
        sb.append("&8&m================================");
        return LEGACY.deserialize(sb.toString());
    }

    /**
     * Uses the live socket address when the target is online and Bukkit reports one; otherwise it
     * falls back to the address the database has stored for that UUID.
     */
    private String resolveIp(OfflinePlayer target) {
        Player online = Bukkit.getPlayer(target.getUniqueId());
        if (online != null && online.getAddress() != null) {
            return online.getAddress().getAddress().getHostAddress();
        }
        return plugin.getDatabaseManager().getPlayerIp(target.getUniqueId());
    }
}
