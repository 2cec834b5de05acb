/*
 * Enforces suspensions and bans at login and keeps player records current across join and quit.
 * Login checks run in a fixed order: account suspension, then IP ban, then account ban. The first
 * one still in force refuses the connection with a colour-coded screen built by the two message
 * builders. Records found expired along the way are deactivated, and checking moves on to the next
 * kind. Joins record name and address and hand the address to alt detection, while quits stamp the
 * last-seen time and drop per-player staff and automod state.
 */
package com.quareto.listeners;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.models.Suspension;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ConnectionListener implements Listener {

    private final QuareTo plugin;
    /**
     * Turns the & colour codes in the built strings into components for the disconnect screen.
     */
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();

    public ConnectionListener(QuareTo plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onLogin(PlayerLoginEvent event) {
        // Falls back to the text "unknown" when the address is missing, and that text is passed to
        // the IP ban lookup as is.
        String ip = event.getAddress() != null ? event.getAddress().getHostAddress() : "unknown";

        Suspension suspension = plugin.getSuspensionManager().getActiveSuspension(event.getPlayer().getUniqueId());
        if (suspension != null && !suspension.isExpired()) {
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER,
                    LEGACY.deserialize(buildSuspensionMessage(suspension)));
            return;
        } else if (suspension != null) {
            plugin.getDatabaseManager().deactivateSuspension(suspension.getId());
        }

        Punishment ipBan = plugin.getDatabaseManager().getActiveIpBan(ip);
        if (ipBan != null && !ipBan.isExpired()) {
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
                    LEGACY.deserialize(buildBanMessage(ipBan)));
            return;
        } else if (ipBan != null) {
            // An expired IP ban is cleared through the UUID of the player it was issued to, not
            // the UUID of the joining player.
            plugin.getDatabaseManager().deactivateIpBanForPlayer(ipBan.getPlayerUUID());
        }

        Punishment ban = plugin.getPunishmentManager().getActiveBan(event.getPlayer().getUniqueId());
        if (ban != null && !ban.isExpired()) {
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
                    LEGACY.deserialize(buildBanMessage(ban)));
            return;
        } else if (ban != null && ban.isExpired()) {
            plugin.getDatabaseManager().deactivatePunishment(ban.getId());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Same "unknown" fallback as at login; AltManager.handleJoin returns early on that value,
        // so no alt alert is raised for it.
        String ip = event.getPlayer().getAddress() != null
                ? event.getPlayer().getAddress().getHostString() : "unknown";
        plugin.getDatabaseManager().upsertPlayer(
                event.getPlayer().getUniqueId(),
                event.getPlayer().getName(),
                ip
        );
        plugin.getAltManager().handleJoin(event.getPlayer(), ip);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getDatabaseManager().updateLastSeen(event.getPlayer().getUniqueId());
        // Drops the per-player staff entry and the automod spam, flood and duplicate tracking held
        // for this UUID.
        plugin.getStaffManager().removePlayer(event.getPlayer().getUniqueId());
        plugin.getAutoModManager().clearPlayerData(event.getPlayer().getUniqueId());
    }

    private String buildBanMessage(Punishment ban) {
        String appealLink = plugin.getConfig().getString("server.appeal-link", "https://appeal.network.example");
        StringBuilder msg = new StringBuilder();
        msg.append("\n&c&lYOU ARE BANNED\n");
        msg.append("&8&m================================\n");
        msg.append("&7Reason: &f").append(ban.getReason()).append("\n");
        msg.append("&7Staff: &f").append(ban.getStaffName()).append("\n");
        // Timed bans show the expiry and the time left, while permanent ones show a single
        // Duration line instead.
        if (!ban.isPermanent()) {
            msg.append("&7Expires: &f").append(ban.getFormattedExpiry()).append("\n");
            msg.append("&7Remaining: &f").append(ban.getFormattedRemaining()).append("\n");
        } else {
            msg.append("&7Duration: &fPermanent\n");
        }
        msg.append("&7ID: &f").append(ban.getId()).append("\n");
        msg.append("&7Appeal at: &a").append(appealLink).append("\n");
        msg.append("&8&m================================");
        return msg.toString();
    }

    private String buildSuspensionMessage(Suspension suspension) {
        return "\n" +
                "&6&lACCOUNT SUSPENDED\n" +
                "&8&m================================\n" +
                "&7Reason: &f" + suspension.getReason() + "\n" +
                "&7Duration: &f" + suspension.getFormattedDuration() + "\n" +
                "&7Expires: &f" + suspension.getFormattedExpiry() + "\n" +
                "&7ID: &f" + suspension.getId() + "\n" +
                "&8&m================================";
    }
}
