/*
 * Runs one scripted session through the shared ServerTest harness, then resolves every quareto
 * placeholder for a staff member (Mod), an online muted player (Bob) and a banned player who never
 * joins (Carl), checking each printed line.
 */
package com.quareto.placeholders;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;

import org.junit.jupiter.api.Test;

class QuareToExpansionTest extends ServerTest {

    private static final String ALL = "%quareto_rank% %quareto_is_staff% %quareto_is_muted% %quareto_is_banned% "
            + "%quareto_stat_bans% %quareto_stat_mutes% %quareto_is_afk% %quareto_staff_chat_enabled% %quareto_nope%";

    @Test
    void placeholdersResolveForOnlineAndOfflinePlayers() {
        String out = run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3", "Mod /mute Bob spam",
                "Mod /ban Carl cheating", "Mod /sc", "Mod /staffafk", "papi Mod " + ALL, "papi Bob " + ALL,
                "papi Carl " + ALL);
        // Mod issued one ban and one mute, so both counters read 1; /sc and /staffafk turned staff
        // chat and AFK on, and the unknown key stays as typed.
        assertTrue(out.contains("\nMod true false false 1 1 true true %quareto_nope%\n"), out);
        assertTrue(out.contains("\nPlayer false true false 0 0 false false %quareto_nope%\n"), out);
        // Carl has no join step, so this line shows resolution for an offline player.
        assertTrue(out.contains("\nPlayer false false true 0 0 false false %quareto_nope%\n"), out);
    }
}
