package com.quareto.listeners;

import com.quareto.QuareTo;
import com.quareto.managers.AutoModManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/**
 * Runs AutoMod over chat. It comes after ChatListener (LOWEST) and skips cancelled messages, so
 * a muted player's line or a staff-chat line is never checked.
 */
public class AutoModListener implements Listener {

    private final QuareTo plugin;

    public AutoModListener(QuareTo plugin) {
        this.plugin = plugin;
    }

    @EventHandler(ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        String message = PlainTextComponentSerializer.plainText().serialize(event.message());
        AutoModManager.AutoModResult result = plugin.getAutoModManager().check(event.getPlayer(), message);
        if (!result.blocked()) return;

        event.setCancelled(true);
        plugin.getAutoModManager().handleViolation(event.getPlayer(), result, message);
    }
}
