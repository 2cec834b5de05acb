/*
 * Checks /report and the reports menu. A report reaches online staff only, under an ID that the
 * reporter is also shown. The menu lists reports by status, where a left click claims an open
 * report or reopens a closed one and a right click closes it, and only a claim raises the staff
 * member's Reports Handled stat.
 */
package com.quareto.commands;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quareto.ServerTest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class ReportsTest extends ServerTest {

    @Test
    void reportNotifiesStaff() {
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3", "join Carl 127.0.0.5");
        // A missing reason gives the usage line and an offline target is refused; neither sends a
        // staff alert.
        String out = run("Bob /report Carl", "Bob /report Ghost x");
        assertTrue(out.contains("[Bob] Usage: /report <player> <reason>"), out);
        assertTrue(out.contains("[Bob] Ghost is not online."), out);
        assertFalse(out.contains("[REPORT]"), out);

        out = run("Bob /report Carl griefing my house");
        // The ID is taken from Bob's confirmation, and the group holds it without the closing
        // bracket, so the staff alert can be checked for the same ID.
        Matcher id = Pattern.compile("\\[Bob\\] Your report against Carl was sent to staff\\. \\(ID: (\\S+)\\)")
                .matcher(out);
        assertTrue(id.find(), out);
        assertTrue(out.contains("[Mod] [REPORT] Bob reported Carl: griefing my house (ID: " + id.group(1) + ")"), out);
        // Neither the reported player nor the reporter receives the staff alert.
        assertFalse(out.contains("[Carl]") || out.contains("[Bob] [REPORT]"), out);
    }

    @Test
    void reportsMenuMovesStatusAndCountsClaims() {
        run("join Mod 127.0.0.2 quareto.mod", "join Bob 127.0.0.3", "join Carl 127.0.0.5");
        String out = run("Bob /reports", "Mod /reports", "menu Mod");
        assertTrue(out.contains("[Bob] You don't have permission to do that."), out);
        // An empty view shows a single placeholder in slot 22.
        assertTrue(out.contains("Reports » OPEN") && out.contains("22: No reports found"), out);

        out = run("Bob /report Carl flying", "Mod /reports", "menu Mod");
        assertTrue(out.contains("10: [REPORT] Carl | ID: ") && out.contains("Reason: flying; ")
                && out.contains("Status: OPEN"), out);

        // left-click claims
        out = run("click Mod 10", "menu Mod", "Mod /staffstats");
        assertTrue(out.contains("Reports » CLAIMED") && out.contains("Status: CLAIMED; Claimed by: Mod"), out);
        // Claiming counts as one handled report for Mod.
        assertTrue(out.contains("Reports Handled: 1"), out);
        // left-click on a claimed report does nothing
        out = run("click Mod 10", "menu Mod");
        assertTrue(out.startsWith("Reports » CLAIMED"), out);

        // right-click closes; left-click in Closed reopens; neither counts
        out = run("click Mod 10 right", "menu Mod", "click Mod 10", "menu Mod", "Mod /staffstats");
        assertTrue(out.contains("Reports » CLOSED") && out.contains("Status: CLOSED"), out);
        assertTrue(out.contains("Reports » OPEN") && out.contains("Status: OPEN"), out);
        assertTrue(out.contains("Reports Handled: 1"), out);

        // right-click closes straight from Open; tabs switch views
        out = run("click Mod 10 right", "click Mod 45", "menu Mod", "click Mod 46", "menu Mod",
                "click Mod 47", "menu Mod", "click Mod 49", "menu Mod", "Mod /staffstats");
        // Once the report is closed the open and claimed views are empty, the closed view holds
        // it, and the last click leaves Mod with no menu.
        assertTrue(out.contains("22: No reports found | No open reports."), out);
        assertTrue(out.contains("22: No reports found | No claimed reports."), out);
        assertTrue(out.contains("10: [REPORT] Carl") && out.contains("Status: CLOSED"), out);
        assertTrue(out.contains("Mod has no menu open") && out.contains("Reports Handled: 1"), out);
    }
}
