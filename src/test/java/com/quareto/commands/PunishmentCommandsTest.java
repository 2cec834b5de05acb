/*
 * Runs each punishment command through console lines, using players whose permission nodes differ,
 * and checks the replies. Each test first covers refusals: a node too low, a missing argument that
 * gives the usage line, a bad duration, and a target that is offline or not punished. It then
 * applies the punishment and checks the target's kick, refused rejoin or blocked chat, the staff
 * reply, the broadcast to other staff, and the refusal of a repeat.
 */
package com.quareto.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import org.junit.jupiter.api.Test;

class PunishmentCommandsTest extends ServerTest {

    /**
     * Shared refusal text; some tests count how often it appears by splitting the output on it.
     */
    private static final String NO_PERM = "You don't have permission to do that.";

    @Test
    void banAndUnban() {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        String out = run("Helper /ban Bob x", "Helper /unban Bob", "Mod /ban Bob", "Mod /unban",
                "Mod /unban Bob");
        // Helper's refused /ban must not kick Bob.
        assertTrue(out.contains("[Helper] " + NO_PERM) && !out.contains("[Bob kicked]"), out);
        assertTrue(out.contains("[Mod] Usage: /ban <player> <reason>"), out);
        assertTrue(out.contains("[Mod] Usage: /unban <player>"), out);
        // Unbanning Bob, who was never banned, is refused with this message.
        assertTrue(out.contains("[Mod] Bob is not banned."), out);

        // The words after the name form one reason, so 'fly hacks' appears whole in the ban
        // screen.
        out = run("Mod /ban Bob fly hacks", "join Bob 127.0.0.3", "Mod /ban Bob again");
        assertTrue(out.contains("[Bob kicked] YOU HAVE BEEN BANNED") && out.contains("Reason: fly hacks"), out);
        assertTrue(out.contains("[Mod] Successfully banned Bob."), out);
        // A /ban without a duration is permanent, as the refusal on rejoin shows.
        assertTrue(out.contains("[Bob refused] YOU ARE BANNED") && out.contains("Duration: Permanent"), out);
        assertTrue(out.contains("[Mod] Bob is already banned."), out);

        out = run("Mod /unban Bob", "join Bob 127.0.0.3", "Bob hi");
        assertTrue(out.contains("[Mod] Successfully unbanned Bob."), out);
        // After the unban Bob rejoins without a refusal and can chat.
        assertTrue(out.contains("<Bob> hi") && !out.contains("refused"), out);
    }

    @Test
    void tempban() {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        String out = run("Helper /tempban Bob 1h x", "Mod /tempban Bob 1h", "Mod /tempban Bob 0m x",
                "Mod /tempban Bob permanent x");
        assertTrue(out.contains("[Helper] " + NO_PERM), out);
        assertTrue(out.contains("[Mod] Usage: /tempban <player> <duration> <reason>"), out);
        // /tempban rejects both 0m and the word permanent, while /suspend accepts permanent.
        assertTrue(out.contains("[Mod] Invalid duration: 0m") && out.contains("[Mod] Invalid duration: permanent"), out);
        assertFalse(out.contains("kicked"), out);

        out = run("Mod /tempban Bob 2h alt abuse", "join Bob 127.0.0.3", "Mod /tempban Bob 1h x");
        assertTrue(out.contains("[Bob kicked] YOU HAVE BEEN BANNED") && out.contains("Duration: 2h"), out);
        // The rejoin follows the 2h ban at once, so the remaining time is a little under 120
        // minutes and prints as 1h 59m.
        assertTrue(out.contains("[Bob refused] YOU ARE BANNED") && out.contains("Remaining: 1h 59m"), out);
        assertTrue(out.contains("[Mod] Bob is already banned."), out);
    }

    @Test
    void muteTempmuteUnmute() {
        run("join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3", "join Carl 127.0.0.5");
        String out = run("Bob /mute Carl x", "Bob /tempmute Carl 1h x", "Bob /unmute Carl", "Helper /mute Carl",
                "Helper /tempmute Carl 1h", "Helper /unmute", "Helper /tempmute Carl 0 x", "Helper /unmute Carl");
        // Bob, who has no node, is refused /mute, /tempmute and /unmute, so the text appears three
        // times and the split gives four pieces.
        assertTrue(out.split(NO_PERM, -1).length == 4, out);
        assertTrue(out.contains("[Helper] Usage: /mute <player> <reason>"), out);
        assertTrue(out.contains("[Helper] Usage: /tempmute <player> <duration> <reason>"), out);
        assertTrue(out.contains("[Helper] Usage: /unmute <player>"), out);
        // A bare 0 with no unit is rejected as well.
        assertTrue(out.contains("[Helper] Invalid duration: 0"), out);
        assertTrue(out.contains("[Helper] Carl is not muted."), out);

        out = run("Helper /mute Bob spamming", "Bob hello", "Helper /mute Bob x", "Helper /tempmute Bob 1h x");
        // /mute without a duration is permanent, hence 'permanently muted'.
        assertTrue(out.contains("[Bob] You have been permanently muted by Helper. Reason: spamming"), out);
        assertTrue(out.contains("[Helper] Successfully muted Bob."), out);
        assertTrue(out.contains("[Bob] You are permanently muted. Reason: spamming"), out);
        assertFalse(out.contains("<Bob> hello"), out);
        // Both the /mute and the /tempmute of the already muted Bob are refused: two matches,
        // three pieces.
        assertTrue(out.split("Bob is already muted", -1).length == 3, out);

        out = run("Helper /unmute Bob", "Bob hello", "Helper /tempmute Bob 30m caps", "Bob HEY");
        assertTrue(out.contains("[Helper] Successfully unmuted Bob.") && out.contains("<Bob> hello"), out);
        assertTrue(out.contains("[Bob] You have been muted by Helper for 30m. Reason: caps"), out);
        // The chat refusal for a timed mute shows an expiry in place of 'permanently', and HEY
        // must not reach chat.
        assertTrue(out.contains("[Bob] You are muted. Reason: caps (Expires:") && !out.contains("<Bob> HEY"), out);
    }

    @Test
    void kick() {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        // Ghost never joined, so /kick refuses him as not online; the check that nothing contains
        // 'kicked' shows that none of the three lines kicked anyone.
        String out = run("Helper /kick Bob x", "Mod /kick Bob", "Mod /kick Ghost x");
        assertTrue(out.contains("[Helper] " + NO_PERM), out);
        assertTrue(out.contains("[Mod] Usage: /kick <player> <reason>"), out);
        assertTrue(out.contains("[Mod] Ghost is not online."), out);
        assertFalse(out.contains("kicked"), out);

        // A kick removes Bob but, unlike a ban, lets him rejoin without a refusal.
        out = run("Mod /kick Bob calm down", "join Bob 127.0.0.3");
        assertTrue(out.contains("[Bob kicked] YOU HAVE BEEN KICKED") && out.contains("Reason: calm down"), out);
        assertTrue(out.contains("[Mod] Successfully kicked Bob."), out);
        assertFalse(out.contains("refused"), out);
    }

    @Test
    void warnCountsWarnings() {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        String out = run("Helper /warn Bob x", "Mod /warn Bob");
        assertTrue(out.contains("[Helper] " + NO_PERM), out);
        assertTrue(out.contains("[Mod] Usage: /warn <player> <reason>"), out);

        // Each warning raises Bob's count, shown as 1 and then 2, and Mod's staff stats count
        // both.
        out = run("Mod /warn Bob be nice", "Mod /warn Bob last chance", "Mod /staffstats");
        assertTrue(out.contains("[Bob] You have been warned by Mod. Reason: be nice (Warnings: 1)"), out);
        assertTrue(out.contains("[Bob] You have been warned by Mod. Reason: last chance (Warnings: 2)"), out);
        assertTrue(out.contains("[Mod] Successfully warned Bob."), out);
        // Helper, as staff, receives the broadcast of Mod's warning with its reason.
        assertTrue(out.contains("[Helper] [QuareTo] Mod warned Bob for: be nice"), out);
        // Stat lines start with a space after the speaker tag, hence two spaces here.
        assertTrue(out.contains("[Mod]  Warnings: 2"), out);
    }
}
