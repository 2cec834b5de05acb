/*
 * Exercises login and quit handling against the real SQLite store. It covers refusals for
 * suspensions, account bans and IP bans, the order those checks run in, and the lifting of records
 * that have run out. It also checks that each player's IP is recorded with shared-IP alerts to
 * staff, and what quitting saves and resets. Helpers build records issued a given time ago, so
 * expiry can be set up directly through DatabaseManager before run replays the joins.
 */
package com.quareto.listeners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import com.quareto.managers.DatabaseManager;
import com.quareto.models.Punishment;
import com.quareto.models.Suspension;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class ConnectionListenerTest extends ServerTest {

    private static UUID uuid(String name) {
        // Resolved through Bukkit so records made here belong to the players that later joins use
        // under that name.
        return Bukkit.getOfflinePlayer(name).getUniqueId();
    }

    /** A ban issued agoMs ago lasting durationMs (negative = permanent). */
    private static Punishment ban(String id, String name, String reason, long agoMs, long durationMs) {
        // Issued at now minus agoMs; with agoMs 10_000 and durationMs 1_000 the ban ended 9 s ago.
        return new Punishment(id, uuid(name), name, uuid("Mod"), "Mod", Punishment.Type.BAN, reason,
                durationMs, System.currentTimeMillis() - agoMs, Punishment.Source.MINECRAFT);
    }

    private static Suspension suspension(String id, String name, String reason, long agoMs, long durationMs) {
        // Same timing as ban, with Mod recorded as issuer.
        return new Suspension(id, uuid(name), name, uuid("Mod"), "Mod", reason, durationMs,
                System.currentTimeMillis() - agoMs, true, Punishment.Source.MINECRAFT);
    }

    @Test
    void suspendedAndBannedPlayersRefused() {
        // Dan is suspended before he ever joins and is refused with reason and duration; Bob's
        // permanent ban refuses his rejoin.
        String out = run("join Mod 127.0.0.2 quareto.admin", "Mod /suspend Dan 1h alt account",
                "join Dan 127.0.0.4", "join Bob 127.0.0.3", "Mod /ban Bob cheating", "join Bob 127.0.0.3");
        assertTrue(out.contains("[Dan refused] ACCOUNT SUSPENDED\n"), out);
        assertTrue(out.contains("Reason: alt account\nDuration: 1h\n"), out);
        assertTrue(out.contains("[Bob refused] YOU ARE BANNED\n"), out);
        assertTrue(out.contains("Reason: cheating\nStaff: Mod\nDuration: Permanent\n"), out);
        // the IP ban stored with Bob's ban refuses another account on his address
        out = run("join Carl 127.0.0.3", "join Carl 127.0.0.9");
        assertTrue(out.contains("[Carl refused] YOU ARE BANNED") && out.contains("Reason: cheating"), out);
        assertNotNull(Bukkit.getPlayer("Carl"), out);
    }

    @Test
    void loginChecksRunSuspensionThenIpBanThenBan() {
        DatabaseManager db = plugin.getDatabaseManager();
        db.savePunishment(ban("B1", "Carl", "account ban", 0, -1));
        db.saveIpBan(ban("B2", "Bob", "address ban", 0, -1), "127.0.0.3");
        db.saveSuspension(suspension("S1", "Carl", "suspended", 0, 3_600_000));
        String out = run("join Carl 127.0.0.3");
        assertTrue(out.contains("ACCOUNT SUSPENDED") && out.contains("Reason: suspended"), out);
        db.deactivateSuspension("S1");
        out = run("join Carl 127.0.0.3");
        assertTrue(out.contains("YOU ARE BANNED") && out.contains("Reason: address ban"), out);
        out = run("join Carl 127.0.0.4");
        assertTrue(out.contains("YOU ARE BANNED") && out.contains("Reason: account ban"), out);
        // an expired suspension is lifted and the later checks still run
        db.saveSuspension(suspension("S2", "Carl", "old", 10_000, 1_000));
        out = run("join Carl 127.0.0.4");
        assertTrue(out.contains("Reason: account ban"), out);
        assertNull(db.getActiveSuspension(uuid("Carl")));
    }

    @Test
    void expiredRecordsLiftedOnLogin() {
        DatabaseManager db = plugin.getDatabaseManager();
        // All three records ran out 9 s ago, so Carl is admitted and the login deactivates each
        // one.
        db.saveSuspension(suspension("S1", "Carl", "old", 10_000, 1_000));
        db.saveIpBan(ban("B1", "Bob", "old", 10_000, 1_000), "127.0.0.3");
        db.savePunishment(ban("B2", "Carl", "old", 10_000, 1_000));
        String out = run("join Carl 127.0.0.3");
        assertFalse(out.contains("refused"), out);
        assertNotNull(Bukkit.getPlayer("Carl"));
        assertNull(db.getActiveSuspension(uuid("Carl")));
        assertNull(db.getActiveIpBan("127.0.0.3"));
        assertNull(db.getActivePunishment(uuid("Carl"), Punishment.Type.BAN));
    }

    @Test
    void joinRecordsPlayerAndReportsSharedIp() {
        // Mod joins as a helper on another address and gets the alerts; Bob has quit, but his
        // stored IP still counts.
        String out = run("join Bob 127.0.0.3", "join Mod 127.0.0.2 quareto.helper", "quit Bob",
                "join Carl 127.0.0.3", "join Zed 127.0.0.3");
        assertEquals("127.0.0.3", plugin.getDatabaseManager().getPlayerIp(uuid("Carl")));
        assertTrue(out.contains("[Mod] [ALT DETECTED] Carl shares IP with: Bob\n"), out);
        // Zed's alert lists Carl before Bob; neither the joining player nor Mod's own join gets an
        // alert.
        assertTrue(out.contains("[Mod] [ALT DETECTED] Zed shares IP with: Carl, Bob\n"), out);
        assertFalse(out.contains("[Carl] [ALT") || out.contains("Mod shares"), out);
    }

    @Test
    void quitSavesLastSeenAndDropsState() throws Exception {
        // Mod enters staff chat and AFK, and Bob repeats a line three times to build up a spam
        // count before both quit.
        run("join Mod 127.0.0.2 quareto.admin", "join Bob 127.0.0.3", "Mod /sc", "Mod /staffafk",
                "Bob same line", "Bob same line", "Bob same line");
        long before = System.currentTimeMillis();
        // The pause makes last_seen strictly later than before and the AFK span at least 20 ms.
        Thread.sleep(20);
        run("quit Mod", "quit Bob");
        File db = new File(folder, "plugins/QuareTo/database.db");
        // The players table is read straight from the database file to see what quit stored.
        try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
             ResultSet rs = c.createStatement().executeQuery(
                     "SELECT last_seen FROM players WHERE uuid = '" + uuid("Mod") + "'")) {
            assertTrue(rs.next() && rs.getLong(1) > before);
        }
        assertTrue(plugin.getStatsManager().getStats(uuid("Mod")).getAfkTimeMs() >= 20);
        // staff chat off, AFK closed, and the repeat count of Bob's line forgotten
        String out = run("join Mod 127.0.0.2 quareto.admin", "join Bob 127.0.0.3", "Mod back", "Bob same line",
                "Mod /staffafk");
        assertTrue(out.contains("[Bob] <Mod> back"), out);
        assertTrue(out.contains("[Mod] <Bob> same line"), out);
        assertTrue(out.contains("[Mod] You are now AFK."), out);
    }
}
