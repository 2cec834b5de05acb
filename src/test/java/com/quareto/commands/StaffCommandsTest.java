/*
 * Checks the staff tools: staff chat as a single line or as a toggle that diverts normal chat, the
 * staff AFK flag and the time it adds to stats, /stafflist, SOS alerts with a cooldown,
 * /staffstats for oneself, for another player and from the console, and /pcreload reading edited
 * files. In these tests staff messages reach the holders of the staff nodes, and for staff chat
 * also the console, but never the plain player Bob. The AFK test calls the staff manager's
 * saveAfkTimes directly to check that time saved mid-session is added only once.
 */
package com.quareto.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class StaffCommandsTest extends ServerTest {

    /**
     * Shared refusal text, also counted by splitting the output on it.
     */
    private static final String NO_PERM = "You don't have permission to do that.";

    @Test
    void staffChatLineAndToggle() {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        String out = run("Bob /staffchat hi", "Bob /sc", "Helper /sc need a hand");
        // Bob is refused both /staffchat and /sc: two refusals, three pieces.
        assertTrue(out.split(NO_PERM, -1).length == 3, out);
        // Each staff chat line puts the sender's rank tag before the name, and both Mod and the
        // console receive it.
        assertTrue(out.contains("[Mod] [STAFF] [Helper] Helper: need a hand"), out);
        assertTrue(out.contains("[console] [STAFF] [Helper] Helper: need a hand"), out);
        assertFalse(out.contains("[Bob] [STAFF]"), out);

        // With the toggle on, Mod's plain chat goes to staff chat and not to public chat.
        out = run("Mod /staffchat", "Mod secret plan");
        assertTrue(out.contains("[Mod] Staff chat enabled."), out);
        assertTrue(out.contains("[Helper] [STAFF] [Mod] Mod: secret plan"), out);
        assertFalse(out.contains("<Mod> secret plan") || out.contains("[Bob] [STAFF]"), out);

        out = run("Mod /sc", "Mod public again");
        assertTrue(out.contains("[Mod] Staff chat disabled.") && out.contains("[Bob] <Mod> public again"), out);
    }

    @Test
    void staffAfkTagAndTimeIntoStats() throws Exception {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        String out = run("Helper /safk", "Bob /stafflist", "Helper /stafflist");
        assertTrue(out.contains("[Helper] " + NO_PERM) && out.contains("[Bob] " + NO_PERM), out);

        // The UUID is read while Mod is online so that his stats can be looked up by it later.
        UUID mod = launcher.getServer().getPlayer("Mod").getUniqueId();
        out = run("Mod /staffafk", "console /stafflist");
        assertTrue(out.contains("[Mod] You are now AFK."), out);
        assertTrue(out.contains("[Helper] [QuareTo] Mod is now AFK."), out);
        assertFalse(out.contains("[Bob] [QuareTo]"), out);
        assertTrue(out.contains("[console]   [Mod] Mod [AFK]") && out.contains("[console]   [Helper] Helper"), out);
        // The total of 2 shows that Bob, who has no node, is not listed as staff.
        assertTrue(out.contains("[console] --- Total: 2 ---"), out);
        Thread.sleep(20);
        // AFK time is credited only when a session is saved or ended, so after 20 ms of an open
        // session the stat is still 0.
        assertEquals(0, plugin.getStatsManager().getStats(mod).getAfkTimeMs());

        out = run("Mod /safk", "Mod /stafflist");
        assertTrue(out.contains("[Mod] You are no longer AFK."), out);
        assertTrue(out.contains("[Helper] [QuareTo] Mod is back from AFK."), out);
        assertTrue(out.contains("[Mod]   [Mod] Mod") && !out.contains("[AFK]"), out);
        // Ending the session adds at least the 20 ms slept.
        assertTrue(plugin.getStatsManager().getStats(mod).getAfkTimeMs() >= 20);

        // a session saved while still open, as at shutdown, is not counted twice when it ends
        long afkBefore = plugin.getStatsManager().getStats(mod).getAfkTimeMs();
        // The time taken here caps the added AFK time from above, since no more than the real
        // elapsed time may be added.
        long start = System.currentTimeMillis();
        run("Mod /safk");
        Thread.sleep(20);
        plugin.getStaffManager().saveAfkTimes();
        Thread.sleep(20);
        run("Mod /safk");
        long added = plugin.getStatsManager().getStats(mod).getAfkTimeMs() - afkBefore;
        // The two 20 ms sleeps give the 40 ms floor, while counting the saved part twice would
        // push the total past the measured elapsed time.
        assertTrue(added >= 40 && added <= System.currentTimeMillis() - start, "added " + added);
    }

    @Test
    void sosAlertsStaffWithCooldown() {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        String out = run("Bob /sos help", "Helper /sos");
        assertTrue(out.contains("[Bob] " + NO_PERM), out);
        assertTrue(out.contains("[Helper] Usage: /sos <message>"), out);

        out = run("Helper /sos griefer at spawn");
        assertTrue(out.contains("[Helper] Your SOS alert was sent to online staff."), out);
        // The alert carries the sender's location, world 0, 64, 0 here, and reaches Mod as a chat
        // line, a title and a sound.
        assertTrue(out.contains("[Mod] [SOS] Helper needs help at world 0, 64, 0: griefer at spawn"), out);
        assertTrue(out.contains("[Mod title] SOS ALERT | Helper needs help!"), out);
        assertTrue(out.contains("[Mod sound] ENTITY_WITHER_SPAWN"), out);
        // Neither Bob nor the sender receives any part of the alert.
        assertFalse(out.contains("[Bob") || out.contains("[Helper title]"), out);

        out = run("Helper /sos again", "Helper /staffstats");
        // The configured cooldown is 60 seconds, and the remaining time may print as 59 or 60, so
        // both are accepted; (?s) lets .* cross line breaks.
        assertTrue(out.matches("(?s).*\\[Helper\\] You must wait (59|60)s before sending another SOS\\..*"), out);
        assertFalse(out.contains("[SOS]") || out.contains("[Mod title]"), out);
        // The refused second alert is not counted.
        assertTrue(out.contains("SOS Uses: 1"), out);
    }

    @Test
    void staffStatsForSelfOtherAndConsole() {
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3");
        // The console has to name a player, while a player who names no one gets his own stats.
        String out = run("Bob /staffstats", "console /staffstats", "Mod /ban Bob x", "Mod /staffstats",
                "console /staffstats Mod");
        assertTrue(out.contains("[Bob] " + NO_PERM), out);
        assertTrue(out.contains("[console] Specify a player name."), out);
        assertTrue(out.contains("[Mod] --- Stats: Mod ---") && out.contains("[Mod]  Bans: 1"), out);
        assertTrue(out.contains("[console] --- Stats: Mod ---") && out.contains("[console]  Bans: 1"), out);
    }

    @Test
    void pcreloadReadsEditedFiles() throws Exception {
        run("join Mod 127.0.0.2 quareto.mod", "join Admin 127.0.0.4 quareto.admin", "join Bob 127.0.0.3");
        Path dir = new File(folder, "plugins/QuareTo").toPath();
        // Each edit changes one value in a copied file, and edit first asserts that the old text
        // is there, so a changed default fails with the file named instead of leaving the test
        // checking nothing.
        edit(dir.resolve("messages.yml"), "Staff chat disabled.", "Staff chat off now.");
        edit(dir.resolve("ranks.yml"), "\"Admin\"", "\"Owner\"");
        edit(dir.resolve("blocked-words.yml"), "    - noob", "    - noob\n    - creeper");
        edit(dir.resolve("config.yml"), "cooldown-seconds: 60", "cooldown-seconds: 0");

        // Mod lacks the reload permission, so the old staff-chat text still shows after his
        // attempt.
        String out = run("Mod /pcreload", "Mod /sc", "Mod /sc");
        assertTrue(out.contains("[Mod] " + NO_PERM) && out.contains("[Mod] Staff chat disabled."), out);

        // After Admin's reload the new disable text shows, Admin's rank prints as Owner, the added
        // blocked word stops Bob's chat, and the zero cooldown lets Mod's second SOS through.
        out = run("Admin /pcreload", "Mod /sc", "Mod /sc", "Mod /stafflist", "Bob you creeper",
                "Mod /sos one", "Mod /sos two");
        assertTrue(out.contains("[Admin] QuareTo configuration reloaded."), out);
        assertTrue(out.contains("[Mod] Staff chat off now."), out);
        assertTrue(out.contains("[Mod]   [Owner] Admin"), out);
        assertFalse(out.contains("<Bob> you creeper"), out);
        assertTrue(out.contains("[Admin] [SOS] Mod needs help at world 0, 64, 0: two"), out);
    }

    /**
     * Replaces every occurrence of from in the file, after asserting that at least one exists.
     */
    private static void edit(Path file, String from, String to) throws Exception {
        String text = Files.readString(file);
        assertTrue(text.contains(from), file + " lacks " + from);
        Files.writeString(file, text.replace(from, to));
    }
}
