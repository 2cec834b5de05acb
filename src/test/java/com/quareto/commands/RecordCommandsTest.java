/*
 * Checks the record commands /history, /warnings, /notes, /alts and /suspensions, each of which
 * opens a history menu on its own tab, along with /note, /suspend and /unsuspend. Each test first
 * covers refusals for players without a node and usage lines for missing arguments, then fills in
 * a record and reads it back from the printed menu. It also checks which lookups raise the staff
 * member's stats: history checks, alt lookups, suspensions and unsuspensions.
 */
package com.quareto.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import org.junit.jupiter.api.Test;

class RecordCommandsTest extends ServerTest {

    private static final String NO_PERM = "You don't have permission to do that.";

    @Test
    void historyTabsAndCheckStat() {
        // Mod bans Bob before anything is viewed, so the Current tab has one entry.
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3", "join Carl 127.0.0.5", "Mod /ban Bob xray");
        String out = run("Carl /history Mod", "Mod /history", "Mod /history Bob", "menu Mod");
        assertTrue(out.contains("[Carl] " + NO_PERM), out);
        assertTrue(out.contains("[Mod] Usage: /history <player>"), out);
        assertTrue(out.contains("History » Bob [Current]") && out.contains("10: BAN |"), out);
        assertTrue(out.contains("Reason: xray"), out);

        // Each pair is a tab slot and the title its view must show; the loop ends on Current, so
        // the menu is left on the tab it started on.
        String[][] tabs = {{"47", "Expired"}, {"48", "Warnings"}, {"50", "Reports"}, {"51", "Notes"},
                {"52", "AutoMod"}, {"36", "Suspensions"}, {"44", "Alts"}, {"46", "Current"}};
        for (String[] tab : tabs) {
            out = run("click Mod " + tab[0], "menu Mod");
            assertTrue(out.startsWith("History » Bob [" + tab[1] + "]"), out);
        }
        // After the unban the ban moves to Expired, slot 47. The stats count two history checks,
        // one for each /history Bob, so tab clicks and the refused /history with no name are not
        // counted.
        out = run("Mod /unban Bob", "Mod /history Bob", "click Mod 47", "menu Mod", "Mod /staffstats");
        assertTrue(out.contains("10: BAN |") && out.contains("Reason: xray"), out);
        assertTrue(out.contains("History Checks: 2"), out);
    }

    @Test
    void warningsNoteAndNotes() {
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3");
        String out = run("Bob /warnings Mod", "Bob /note Mod x", "Bob /notes Mod", "Mod /warnings",
                "Mod /note Bob", "Mod /notes");
        // Bob, who has no node, is refused /warnings, /note and /notes: three refusals, four
        // pieces.
        assertTrue(out.split(NO_PERM, -1).length == 4, out);
        assertTrue(out.contains("[Mod] Usage: /warnings <player>"), out);
        assertTrue(out.contains("[Mod] Usage: /note <player> <text>"), out);
        assertTrue(out.contains("[Mod] Usage: /notes <player>"), out);

        out = run("Mod /warn Bob no swearing", "Mod /warnings Bob", "menu Mod");
        assertTrue(out.contains("History » Bob [Warnings]"), out);
        // The Warnings tab entry names the staff member who gave the warning.
        assertTrue(out.contains("[WARN]") && out.contains("Reason: no swearing; Staff: Mod"), out);

        out = run("Mod /note Bob trades items for money", "Mod /notes Bob", "menu Mod");
        assertTrue(out.contains("[Mod] Note added for Bob."), out);
        assertTrue(out.contains("History » Bob [Notes]"), out);
        // The Notes tab lists each note with its author and full text.
        assertTrue(out.contains("[NOTE] by Mod | trades items for money"), out);
    }

    @Test
    void altsListsSharedIpAndCountsLookup() {
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3", "join Bobby 127.0.0.3", "join Carl 127.0.0.9");
        String out = run("Bob /alts Carl", "Mod /alts", "Mod /alts Bob", "menu Mod");
        assertTrue(out.contains("[Bob] " + NO_PERM), out);
        assertTrue(out.contains("[Mod] Usage: /alts <player>"), out);
        assertTrue(out.contains("History » Bob [Alts]"), out);
        assertTrue(out.contains("ALT Bobby |") && out.contains("Shared IP: 127.0.0.3"), out);
        // Only the other account is listed: neither Carl nor Bob himself appears, and the bar in
        // 'ALT Bob |' keeps Bobby's line from matching.
        assertFalse(out.contains("ALT Carl") || out.contains("ALT Bob |"), out);

        out = run("Mod /staffstats");
        // Only /alts Bob counts; the /alts with no name that was refused with the usage line does
        // not.
        assertTrue(out.contains("Alt Lookups: 1"), out);
    }

    @Test
    void suspendUnsuspendSuspensions() {
        run("join Mod 127.0.0.2 quareto.mod", "join Helper 127.0.0.4 quareto.helper", "join Bob 127.0.0.3");
        String out = run("Helper /suspend Bob 1d x", "Helper /unsuspend Bob", "Bob /suspensions Bob",
                "Mod /suspend Bob 1d", "Mod /unsuspend", "Mod /suspensions", "Mod /suspend Bob 0 x",
                "Mod /unsuspend Bob");
        // Three refusals, from Helper's /suspend and /unsuspend and Bob's /suspensions, give four
        // pieces.
        assertTrue(out.split(NO_PERM, -1).length == 4, out);
        assertTrue(out.contains("[Mod] Usage: /suspend <player> <duration|permanent> <reason>"), out);
        assertTrue(out.contains("[Mod] Usage: /unsuspend <player>"), out);
        assertTrue(out.contains("[Mod] Usage: /suspensions <player>"), out);
        assertTrue(out.contains("[Mod] Invalid duration: 0"), out);
        assertTrue(out.contains("[Mod] Bob is not suspended."), out);
        assertFalse(out.contains("kicked"), out);

        // Bob is kicked by the suspension and refused on rejoin, the second suspension is refused,
        // and Helper may still view suspensions.
        out = run("Mod /suspend Bob 1d screenshare", "join Bob 127.0.0.3", "Mod /suspend Bob 2d x",
                "Helper /suspensions Bob", "menu Helper");
        assertTrue(out.contains("[Bob kicked] SUSPENDED") && out.contains("Duration: 1d"), out);
        assertTrue(out.contains("[Mod] Successfully suspended Bob."), out);
        assertTrue(out.contains("[Bob refused] ACCOUNT SUSPENDED") && out.contains("Reason: screenshare"), out);
        assertTrue(out.contains("[Mod] Bob is already suspended."), out);
        assertTrue(out.contains("History » Bob [Suspensions]"), out);
        // The Suspensions tab shows Bob's current status together with the reason.
        assertTrue(out.contains("Player Status: SUSPENDED") && out.contains("Reason: screenshare"), out);

        // After the unsuspend Bob rejoins, then a permanent suspension kicks him again; Mod's
        // stats then show two suspensions and one unsuspension.
        out = run("Mod /unsuspend Bob", "join Bob 127.0.0.3", "Mod /suspend Bob permanent review",
                "join Bob 127.0.0.3", "Mod /staffstats");
        assertTrue(out.contains("[Mod] Successfully unsuspended Bob."), out);
        assertTrue(out.contains("[Bob kicked] SUSPENDED") && out.contains("Duration: Permanent"), out);
        assertTrue(out.contains("[Bob refused] ACCOUNT SUSPENDED"), out);
        assertTrue(out.contains("Suspensions: 2") && out.contains("Unsuspensions: 1"), out);
    }
}
