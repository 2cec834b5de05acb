/*
 * Tests AutoModManager both through scripted chat and by calling check and normalize directly.
 * Language and advertising violations are blocked and climb per-category ladders read from
 * automod.yml: a warning, then a timed mute, then a ban that kicks. Caps blocks without
 * escalating, and the bypass permission skips the checks. Spam, flood and caps thresholds are
 * pinned down message by message, with clearPlayerData resetting the per-player history between
 * groups of cases.
 */
package com.quareto.managers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import com.quareto.managers.AutoModManager.ViolationType;
import com.quareto.models.Punishment;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class AutoModManagerTest extends ServerTest {

    private static UUID uuid(String name) {
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }

    @Test
    void chatViolationsBlockedAndStaffAlerted() {
        // Byp holds quareto.bypass; Mod is the only staff member, so only Mod gets alerts.
        String out = run("join Mod 127.0.0.2 quareto.admin", "join Bob 127.0.0.3", "join Carl 127.0.0.4",
                "join Dan 127.0.0.5", "join Eve 127.0.0.6", "join Byp 127.0.0.7 quareto.bypass",
                "Bob you 5h1t", "Carl you n00b", "Dan join play.example.net", "Eve STOP THAT NOW",
                "Eve STOP IT NOW PLEASE", "Byp shit");
        for (String[] v : new String[][]{{"Bob", "Inappropriate language", "SEVERE_LANGUAGE"},
                {"Carl", "Inappropriate language", "SEVERE_LANGUAGE"}, {"Dan", "Advertising", "ADVERTISING"},
                {"Eve", "Excessive caps", "CAPS"}}) {
            assertTrue(out.contains("[" + v[0] + "] Your message was blocked by AutoMod: " + v[1] + "\n"), out);
            assertTrue(out.contains("[Mod] [AUTOMOD] " + v[0] + " triggered violation: " + v[2] + "\n"), out);
            assertFalse(out.contains("<" + v[0] + ">"), out);
        }
        assertFalse(out.contains("[Bob] [AUTOMOD]"), out);
        // caps never escalates
        assertFalse(out.contains("CAPS →") || out.contains("[Eve] You have been muted"), out);
        // The bypass lets the swear through unblocked.
        assertTrue(out.contains("[Mod] <Byp> shit"), out);
    }

    @Test
    void wordAndAdvertisingViolationsEscalate() {
        run("join Mod 127.0.0.2 quareto.admin", "join Bob 127.0.0.3", "join Dan 127.0.0.5");
        // The first language violation warns, storing one warning.
        String out = run("Bob shit");
        assertTrue(out.contains("[Mod] [AUTOMOD] Bob triggered SEVERE_LANGUAGE → WARN"), out);
        assertEquals(1, plugin.getDatabaseManager().getWarnings(uuid("Bob")).size());
        // The second mutes for 1_800_000 ms, i.e. 30 minutes.
        out = run("Bob fuck");
        assertTrue(out.contains("[Bob] You have been muted by AutoMod for: Repeated inappropriate language"), out);
        assertEquals(1_800_000, plugin.getPunishmentManager().getActiveMute(uuid("Bob")).getDuration());
        // The third, after the mute is lifted, bans for 86_400_000 ms, i.e. one day, and kicks.
        out = run("Mod /unmute Bob", "Bob bitch");
        assertTrue(out.contains("[Bob kicked] AUTOMOD BAN\nReason: Continued inappropriate language"), out);
        assertEquals(86_400_000, plugin.getPunishmentManager().getActiveBan(uuid("Bob")).getDuration());
        // a fourth violation stays at the highest level; custom words share the ladder
        out = run("Mod /unban Bob", "join Bob 127.0.0.3", "Bob noob");
        assertTrue(out.contains("[Bob kicked] AUTOMOD BAN\nReason: Continued inappropriate language"), out);
        // advertising has a ladder and count of its own
        out = run("Dan shit", "Dan visit mc.example", "Dan visit discord.gg/abc");
        assertTrue(out.contains("[Mod] [AUTOMOD] Dan triggered ADVERTISING → WARN"), out);
        assertTrue(out.contains("[Dan] You have been muted by AutoMod for: Repeated advertising"), out);
        assertEquals(3_600_000, plugin.getPunishmentManager().getActiveMute(uuid("Dan")).getDuration());
    }

    @Test
    void missingLevelJumpsToHighest() throws Exception {
        // The ladder defines only levels 1 and 4, so the second violation finds no level 2 and
        // falls to level 4.
        Files.writeString(new File(folder, "plugins/QuareTo/automod.yml").toPath(),
                "severe-language-escalation:\n  1:\n    action: warn\n  4:\n    action: mute\n    reason: Top\n");
        String out = run("console /pcreload", "join Bob 127.0.0.3", "Bob shit", "Bob shit!");
        assertTrue(out.contains("[Bob] You have been muted by AutoMod for: Top"), out);
        // The level gives no duration, so the mute lasts 600_000 ms.
        assertEquals(600_000, plugin.getPunishmentManager().getActiveMute(uuid("Bob")).getDuration());
        assertEquals(Punishment.Source.AUTOMOD, plugin.getPunishmentManager().getActiveMute(uuid("Bob")).getSource());
    }

    @Test
    void spamFloodAndCapsThresholds() {
        run("join Bob 127.0.0.3");
        Player bob = Bukkit.getPlayer("Bob");
        AutoModManager am = plugin.getAutoModManager();
        // A null expectation means allowed. "HELLO" is under 6 characters; "HELLOWOrld" has 7 of
        // 10 letters upper (70%) and is blocked; "HELLOWorld" has 6 of 10 and passes; "123456!!"
        // has no letters.
        String[][] cases = {
                // spam: the original plus three case-insensitive repeats; the fourth is blocked
                {"hi there", null}, {"Hi there", null}, {"hi there", null}, {"hi THERE", "SPAM"}, {"", ""},
                // flood: the fifth message within the window, then the history is cleared
                {"a", null}, {"b", null}, {"c", null}, {"d", null}, {"e", "FLOOD"}, {"f", null}, {"", ""},
                // caps: at least 6 characters and 70% of letters
                {"HELLO", null}, {"HELLO!", "CAPS"}, {"HELLOWOrld", "CAPS"}, {"HELLOWorld", null}, {"", ""},
                {"123456!!", null}};
        for (String[] c : cases) {
            // A reset row clears Bob's history so lines from earlier groups do not count toward
            // the spam or flood checks of later ones.
            if ("".equals(c[1])) {
                am.clearPlayerData(bob.getUniqueId());
                continue;
            }
            AutoModManager.AutoModResult r = am.check(bob, c[0]);
            // The type is null for an allowed line, and blocked must be true exactly when a type
            // is expected.
            assertEquals(c[1] == null ? null : ViolationType.valueOf(c[1]), r.type(), c[0]);
            assertEquals(c[1] != null, r.blocked(), c[0]);
        }
    }

    @Test
    void normalizeUndoesDisguises() {
        AutoModManager am = plugin.getAutoModManager();
        // Lowercases and maps digits and symbols back to letters.
        assertEquals("hello", am.normalize("H3LL0"));
        assertEquals("shit", am.normalize("sh!t"));
        // Dots and spaces between letters are dropped; "no way" shows that spaces between whole
        // words go too.
        assertEquals("shit", am.normalize("s.h.i.t"));
        assertEquals("shit", am.normalize("s h i t"));
        assertEquals("fuckyou", am.normalize("f u c k you"));
        assertEquals("noway", am.normalize("no way"));
        // @ maps to a and # to h.
        assertEquals("asshole", am.normalize("@ss#ole"));
        // null gives an empty string rather than an error.
        assertEquals("", am.normalize(null));
    }
}
