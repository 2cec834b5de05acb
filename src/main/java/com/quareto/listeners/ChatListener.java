/*
 * Blocks chat from muted players and reroutes chat from players with staff chat on into the staff
 * channel. Each chat event first looks up the sender's active mute. A live mute cancels the
 * message and replies with a configured notice. An expired mute is deactivated in the database,
 * and the message then goes on to the staff chat check.
 */
package com.quareto.listeners;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.utils.ColorUtil;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final QuareTo plugin;

    public ChatListener(QuareTo plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority runs this before other handlers of the event, and ignoreCancelled skips
     * messages that an earlier listener already cancelled.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        Punishment mute = plugin.getPunishmentManager().getActiveMute(event.getPlayer().getUniqueId());
        if (mute != null && !mute.isExpired()) {
            event.setCancelled(true);
            if (mute.isPermanent()) {
                // The permanent default text already has the reason appended, and {reason} is
                // still replaced for configured texts that use the placeholder.
                event.getPlayer().sendMessage(ColorUtil.colorize(
                        plugin.getConfigManager().getMessages().getString(
                                "punishment.chat-blocked-muted-permanent",
                                "&cYou are permanently muted. Reason: &f" + mute.getReason())
                                .replace("{reason}", mute.getReason())));
            } else {
                event.getPlayer().sendMessage(ColorUtil.colorize(
                        plugin.getConfigManager().getMessages().getString(
                                "punishment.chat-blocked-muted",
                                "&cYou are muted.")
                                .replace("{reason}", mute.getReason())
                                .replace("{expires}", mute.getFormattedExpiry())));
            }
            return;
        } else if (mute != null) {
            plugin.getDatabaseManager().deactivatePunishment(mute.getId());
        }

        if (plugin.getStaffManager().isStaffChatEnabled(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
            // The chat event may fire off the main server thread, so the text is flattened to
            // plain text here and the staff broadcast is scheduled as a main-thread task.
            String plainMsg = PlainTextComponentSerializer.plainText().serialize(event.message());
            plugin.getServer().getScheduler().runTask(plugin, () -> plugin.getStaffManager().sendStaffChat(event.getPlayer(), plainMsg));
        }
    }
}
