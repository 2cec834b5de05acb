/*
 * Holds per-player staff state in memory: staff chat toggles, AFK sessions and SOS cooldown
 * stamps, all keyed by UUID and lost on restart. Staff chat lines are formatted with the sender's
 * rank and sent to online staff, the console and, when enabled, Discord. Lines coming back from
 * Discord go only to staff and the console. AFK sessions are timed from toggle-on to toggle-off
 * and credited to StaffStats; saveAfkTimes flushes running sessions without ending them, and
 * removePlayer closes an open session when a player leaves.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.StaffStats;
import com.quareto.utils.ColorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class StaffManager {

    private final QuareTo plugin;
    private final Set<UUID> staffChatEnabled = new HashSet<>();
    private final Set<UUID> staffAfk = new HashSet<>();
    /**
     * Holds a start time for each UUID in staffAfk; saveAfkTimes moves it forward to mark time
     * already credited.
     */
    private final Map<UUID, Long> afkStartTimes = new HashMap<>();
    /**
     * The last SOS time per player, in epoch milliseconds; entries are never removed here, not
     * even on quit.
     */
    private final Map<UUID, Long> sosCooldowns = new HashMap<>();

    public StaffManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    // ---- Staff Chat ----

    public boolean toggleStaffChat(UUID uuid) {
        // Returns the new state: true means staff chat was just turned on.
        if (staffChatEnabled.contains(uuid)) {
            staffChatEnabled.remove(uuid);
            return false;
        } else {
            staffChatEnabled.add(uuid);
            return true;
        }
    }

    public boolean isStaffChatEnabled(UUID uuid) {
        return staffChatEnabled.contains(uuid);
    }

    /**
     * The rank string keeps its color codes, and the message is substituted before colorizing, so
     * codes in the message take effect as well.
     */
    public void sendStaffChat(Player sender, String message) {
        String rank = plugin.getRankManager().getStaffRank(sender);
        String format = plugin.getConfigManager().getMessages().getString("staffchat.format",
                "&8[&cSTAFF&8] &7[{rank}&7] &f{player}&8: &7{message}")
                .replace("{rank}", rank)
                .replace("{player}", sender.getName())
                .replace("{message}", message);
        String formatted = ColorUtil.colorize(format);

        // Send to all online staff
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(formatted));
        // Also console
        plugin.getServer().getConsoleSender().sendMessage(formatted);

        // Discord sync
        if (plugin.getDiscordBot() != null && plugin.getConfig().getBoolean("staff-chat.discord-sync", true)) {
            // Discord sync is on unless staff-chat.discord-sync is set to false. The raw message
            // and the rank are sent, not the formatted line.
            plugin.getDiscordBot().sendStaffChat(sender.getName(), rank, message);
        }
    }

    public void sendDiscordStaffChat(String senderName, String message) {
        // Uses a fixed format, not the configurable one, and does not echo back to Discord.
        String formatted = ColorUtil.colorize("&8[&9DISCORD STAFF&8] &f" + senderName + "&8: &7" + message);
        Bukkit.getOnlinePlayers().stream()
                .filter(p -> plugin.getRankManager().isStaff(p))
                .forEach(p -> p.sendMessage(formatted));
        plugin.getServer().getConsoleSender().sendMessage(formatted);
    }

    // ---- AFK ----

    public boolean toggleAfk(UUID uuid) {
        // Returns the new AFK state. Example: toggled on at 1,000,000 ms and off at 1,300,000 ms,
        // it adds 300,000 ms (five minutes) to the stats.
        if (staffAfk.contains(uuid)) {
            staffAfk.remove(uuid);
            if (afkStartTimes.containsKey(uuid)) {
                long elapsed = System.currentTimeMillis() - afkStartTimes.remove(uuid);
                StaffStats stats = plugin.getStatsManager().getStats(uuid);
                stats.addAfkTime(elapsed);
                plugin.getStatsManager().saveStats(stats);
            }
            return false;
        } else {
            staffAfk.add(uuid);
            afkStartTimes.put(uuid, System.currentTimeMillis());
            return true;
        }
    }

    public boolean isAfk(UUID uuid) {
        return staffAfk.contains(uuid);
    }

    /**
     * Adds the elapsed time of sessions that are still open, leaving them open and counting them
     * from now on.
     */
    public void saveAfkTimes() {
        long now = System.currentTimeMillis();
        for (UUID uuid : staffAfk) {
            if (afkStartTimes.containsKey(uuid)) {
                // put returns the previous start, and the start is reset to now so later flushes
                // count only new time. Example: start at 0, flush at 60,000 adds 60,000 ms;
                // toggling off at 90,000 adds 30,000 more.
                long elapsed = now - afkStartTimes.put(uuid, now);
                StaffStats stats = plugin.getStatsManager().getStats(uuid);
                stats.addAfkTime(elapsed);
                plugin.getStatsManager().saveStats(stats);
            }
        }
    }

    // ---- Staff listing ----

    public List<Player> getOnlineStaff() {
        List<Player> staff = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (plugin.getRankManager().isStaff(p)) {
                staff.add(p);
            }
        }
        // Highest staff priority first; players with no matching rank get 0 and sort last.
        staff.sort((a, b) -> Integer.compare(
                plugin.getRankManager().getStaffPriority(b),
                plugin.getRankManager().getStaffPriority(a)));
        return staff;
    }

    // ---- SOS Cooldown ----

    public boolean isOnSosCooldown(UUID uuid) {
        if (!sosCooldowns.containsKey(uuid)) return false;
        // The configured seconds become milliseconds, 60 seconds by default, re-read on each call
        // so config changes apply at once.
        long cooldownMs = plugin.getConfig().getLong("sos.cooldown-seconds", 60) * 1000L;
        return (System.currentTimeMillis() - sosCooldowns.get(uuid)) < cooldownMs;
    }

    public long getSosRemainingCooldown(UUID uuid) {
        if (!sosCooldowns.containsKey(uuid)) return 0;
        long cooldownMs = plugin.getConfig().getLong("sos.cooldown-seconds", 60) * 1000L;
        long elapsed = System.currentTimeMillis() - sosCooldowns.get(uuid);
        // Integer division truncates. Example: with a 60-second cooldown and 45,500 ms elapsed,
        // (60,000 − 45,500) / 1000 = 14 seconds. Math.max holds it at 0 once the cooldown has
        // passed.
        return Math.max(0, (cooldownMs - elapsed) / 1000L);
    }

    public void setSosCooldown(UUID uuid) {
        sosCooldowns.put(uuid, System.currentTimeMillis());
    }

    // ---- Player quit cleanup ----

    public void removePlayer(UUID uuid) {
        // Staff chat is dropped and an open AFK session is closed through toggleAfk so its time is
        // credited. The SOS stamp stays, so reconnecting does not reset the cooldown.
        staffChatEnabled.remove(uuid);
        if (staffAfk.contains(uuid)) {
            toggleAfk(uuid); // saves AFK time
        }
    }
}
