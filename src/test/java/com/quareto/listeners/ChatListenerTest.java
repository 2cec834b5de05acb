/*
 * Checks the chat listener through scripted server runs. Muted players get a notice instead of a
 * broadcast, and an expired mute stored in the database is lifted on the next chat. Staff chat
 * mode reroutes a staff member's lines to staff until it is toggled off.
 */
package com.quareto.listeners;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import com.quareto.models.Punishment;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class ChatListenerTest extends ServerTest {

    @Test
    void mutedChatBlockedWithNotice() {
        // Bob's permanent mute and Carl's timed mute give different notices; Bob's last line would
        // otherwise trip AutoMod.
        String out = run("join Mod 127.0.0.2 quareto.admin", "join Bob 127.0.0.3", "join Carl 127.0.0.4",
                "Mod /mute Bob spam", "Mod /tempmute Carl 1h flood", "Bob hello", "Carl hello", "Bob shit");
        assertTrue(out.contains("[Bob] You are permanently muted. Reason: spam\n"), out);
        assertTrue(out.contains("[Carl] You are muted. Reason: flood (Expires: "), out);
        assertFalse(out.contains("<Bob>") || out.contains("<Carl>"), out);
        // a muted line never reaches AutoMod
        assertFalse(out.contains("AUTOMOD"), out);
    }

    @Test
    void expiredMuteLetsChatThroughAndIsLifted() {
        UUID bob = Bukkit.getOfflinePlayer("Bob").getUniqueId();
        // A mute on Bob lasting 1_000 ms, issued 10_000 ms ago, so it ran out 9 s before the test
        // chats.
        plugin.getDatabaseManager().savePunishment(new Punishment("M1", bob, "Bob", bob, "Mod",
                Punishment.Type.MUTE, "old", 1_000, System.currentTimeMillis() - 10_000, Punishment.Source.MINECRAFT));
        String out = run("join Bob 127.0.0.3", "Bob hello");
        assertTrue(out.contains("[Bob] <Bob> hello"), out);
        // Chatting also removed the expired mute from the active records.
        assertNull(plugin.getDatabaseManager().getActivePunishment(bob, Punishment.Type.MUTE));
    }

    @Test
    void staffChatModeRoutesChatToStaff() {
        // Hel, a helper, receives the staff line labelled with Mod's Admin rank; Bob does not, and
        // no public line appears.
        String out = run("join Mod 127.0.0.2 quareto.admin", "join Hel 127.0.0.4 quareto.helper",
                "join Bob 127.0.0.3", "Mod /sc", "Mod secret plan");
        assertTrue(out.contains("[Hel] [STAFF] [Admin] Mod: secret plan"), out);
        assertTrue(out.contains("[Mod] [STAFF] [Admin] Mod: secret plan"), out);
        assertFalse(out.contains("<Mod>") || out.contains("[Bob] [STAFF]"), out);
        // A second /sc turns the mode off, so the next line is public chat again.
        out = run("Mod /sc", "Mod public now");
        assertTrue(out.contains("[Bob] <Mod> public now"), out);
    }
}
