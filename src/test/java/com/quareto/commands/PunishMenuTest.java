/*
 * Drives the /punish menu through console lines: players join with a permission node, click slots,
 * and 'menu <player>' prints the open screen as slot, colon and label. Each flow picks an action,
 * then a reason, then for timed actions a duration, and ends on a confirm screen where slot 11
 * applies the punishment. The tests then check the target's kick, his refused rejoin or blocked
 * chat, the staff member's reply, and the refusal of a repeat or offline target. The last test
 * checks which buttons a helper may use and the info buttons that lead to history, notes and
 * reports.
 */
package com.quareto.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import org.junit.jupiter.api.Test;

class PunishMenuTest extends ServerTest {

    @Test
    void banFlowBansTarget() {
        // The third word of a join line is the player's address, and an optional fourth grants a
        // permission node or op.
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3");
        String out = run("Mod /punish Bob", "menu Mod");
        // The menu print shows slot 10 of the main screen as BAN, which is why the flow below
        // starts with a click on 10.
        assertTrue(out.contains("Punish » Bob") && out.contains("10: BAN |"), out);
        // in the own inventory, shift- and double-clicks that would move items to or from the menu are cancelled
        out = run("click Mod 60 shift", "click Mod 60 double", "click Mod 60");
        // Only the plain click on slot 60 reaches the server, printed as PICKUP_ALL; the shift and
        // double clicks print nothing, so the stripped output is that single line.
        assertTrue(out.strip().equals("[Mod click] PICKUP_ALL"), out);
        // BAN, 1. Hacking / Cheating, Permanent, CONFIRM
        out = run("click Mod 10", "click Mod 10", "click Mod 16", "menu Mod");
        // The confirm screen repeats every choice made so far, so a wrong reason or duration
        // picked by an earlier click fails here.
        assertTrue(out.contains("Player: Bob; Action: BAN; Reason: Hacking / Cheating; Duration: Permanent"), out);
        // Confirming kicks the online Bob, and his rejoin in the same run is refused with the ban
        // screen.
        out = run("click Mod 11", "join Bob 127.0.0.3");
        assertTrue(out.contains("[Bob kicked] YOU HAVE BEEN BANNED"), out);
        assertTrue(out.contains("[Mod] Successfully banned Bob."), out);
        assertTrue(out.contains("[Bob refused] YOU ARE BANNED") && out.contains("Duration: Permanent"), out);

        // a second ban through the menu is refused
        out = run("Mod /punish Bob", "click Mod 10", "click Mod 11", "click Mod 10", "click Mod 11");
        assertTrue(out.contains("[Mod] Bob is already banned."), out);
        // The repeat must end at the refusal, with no second success line.
        assertFalse(out.contains("Successfully banned"), out);
    }

    @Test
    void muteAndWarnFlows() {
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3");
        // MUTE, 1. Chat Spam, 10 Minutes, CONFIRM
        String out = run("Mod /punish Bob", "click Mod 12", "click Mod 10", "click Mod 10", "click Mod 11",
                "Bob hello");
        // Bob gets one message when the mute is applied and another when his chat is blocked; the
        // missing <Bob> hello proves the chat was cancelled.
        assertTrue(out.contains("[Bob] You have been muted by Mod for 10m. Reason: Chat Spam"), out);
        assertTrue(out.contains("[Bob] You are muted. Reason: Chat Spam"), out);
        assertFalse(out.contains("<Bob> hello"), out);

        // WARN, 2. X-Ray, CONFIRM (no duration step)
        out = run("Mod /punish Bob", "click Mod 14", "click Mod 11", "menu Mod");
        // WARN has no duration step, so the confirm screen shows N/A and the next click on 11
        // already confirms.
        assertTrue(out.contains("Action: WARN; Reason: X-Ray; Duration: N/A"), out);
        out = run("click Mod 11");
        // In a fresh server folder Bob's warning count starts at 1.
        assertTrue(out.contains("[Bob] You have been warned by Mod. Reason: X-Ray (Warnings: 1)"), out);
        assertTrue(out.contains("[Mod] Successfully warned Bob."), out);
    }

    @Test
    void kickAndSuspendFlows() {
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3");
        // KICK, 3. Investigation, CONFIRM
        String out = run("Mod /punish Bob", "click Mod 16", "click Mod 12", "click Mod 11");
        assertTrue(out.contains("[Bob kicked] YOU HAVE BEEN KICKED") && out.contains("Reason: Investigation"), out);
        assertTrue(out.contains("[Mod] Successfully kicked Bob."), out);
        // the kick menu refuses a target that is not online
        out = run("Mod /punish Bob", "click Mod 16", "click Mod 10", "click Mod 11");
        // Bob was kicked by the flow above and has not rejoined, so this kick is refused when
        // confirmed.
        assertTrue(out.contains("[Mod] Bob is not online."), out);

        // SUSPEND, Pending Screenshare, Permanent, CONFIRM
        out = run("join Bob 127.0.0.3", "Mod /punish Bob", "click Mod 34", "click Mod 11", "click Mod 17",
                "click Mod 11", "join Bob 127.0.0.3");
        assertTrue(out.contains("[Bob kicked] SUSPENDED") && out.contains("Reason: Pending Screenshare"), out);
        assertTrue(out.contains("[Mod] Successfully suspended Bob."), out);
        assertTrue(out.contains("[Bob refused] ACCOUNT SUSPENDED"), out);
    }

    @Test
    void gatesAndInfoButtons() {
        // Helper holds only quareto.helper, enough for /note and MUTE but not for BAN, WARN, KICK
        // or SUSPEND.
        run("join Helper 127.0.0.2 quareto.helper", "join Bob 127.0.0.3", "Helper /note Bob watch him");
        String out = run("Bob /punish Helper", "Helper /punish", "Helper /punish Bob", "menu Helper");
        assertTrue(out.contains("[Bob] You don't have permission to do that."), out);
        assertTrue(out.contains("[Helper] Usage: /punish <player>"), out);
        // Gated buttons show '(No Permission)' after their action, while MUTE keeps its normal
        // label.
        for (String gated : new String[] {"10: BAN (No Permission)", "14: WARN (No Permission)",
                "16: KICK (No Permission)", "34: SUSPEND (No Permission)", "12: MUTE |"}) {
            assertTrue(out.contains(gated), out);
        }
        // a gated button does nothing; MUTE is open to helpers
        out = run("click Helper 10", "menu Helper", "click Helper 12", "menu Helper");
        // The click on gated BAN leaves the main screen open, so the first menu print still starts
        // with its title.
        assertTrue(out.startsWith("Punish » Bob"), out);
        assertTrue(out.contains("Mute Reason » Bob"), out);

        // CANCEL on the confirm screen goes back without muting
        out = run("click Helper 10", "click Helper 10", "click Helper 15", "menu Helper", "Bob hi");
        // Bob's chat passing through proves that no mute was applied after CANCEL.
        assertTrue(out.contains("Punish » Bob") && out.contains("<Bob> hi"), out);

        // This chain visits the info buttons and then closes the menu before /staffstats; opening
        // history through the menu counts as one history check.
        out = run("click Helper 28", "menu Helper", "click Helper 45", "click Helper 30", "click Helper 32",
                "menu Helper", "click Helper 49", "menu Helper", "Helper /staffstats");
        assertTrue(out.contains("History » Bob [Current]"), out);
        assertTrue(out.contains("Notes for Bob:") && out.contains("Helper: watch him"), out);
        assertTrue(out.contains("Reports » OPEN"), out);
        assertTrue(out.contains("Helper has no menu open"), out);
        assertTrue(out.contains("History Checks: 1"), out);
    }
}
