/*
 * Checks DiscordCommandListener directly by feeding it mocked slash-command and message events
 * after DiscordTest has wired in a mocked JDA. slash stubs the name, member, user tag and string
 * options on a deep-stub event and returns it, so replies can be read with sent; reply is the
 * shortcut for the admin member. Tests compare reply text with data first created in game through
 * run. They confirm that warnings, mutes, bans, kicks, suspensions, reports and SOS alerts issued
 * from Discord take effect in game, and they check the staff-role and permission gate and the
 * staff-chat relay.
 */
package com.quareto.discord;

import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class DiscordCommandListenerTest extends DiscordTest {

    /**
     * Holds ADMINISTRATOR and no roles; it passes the command gate even before any staff role is
     * configured.
     */
    final Member admin = member(Permission.ADMINISTRATOR, null);

    /** Runs the slash command through a new listener and returns the event (options as name, value pairs). */
    SlashCommandInteractionEvent slash(Member member, String name, String... options) {
        SlashCommandInteractionEvent event = mock(SlashCommandInteractionEvent.class, RETURNS_DEEP_STUBS);
        when(event.getName()).thenReturn(name);
        when(event.getMember()).thenReturn(member);
        // This tag is what the in-game SOS broadcast names as sender.
        when(event.getUser().getAsTag()).thenReturn("Mod#0001");
        // Options come in name, value pairs, so an odd count would index past the end of the
        // array.
        for (int i = 0; i < options.length; i += 2) {
            // Each option name gets its own deep-stubbed mapping; an option that is not listed is
            // never stubbed to any text.
            when(event.getOption(options[i]).getAsString()).thenReturn(options[i + 1]);
        }
        // A new listener is built for each event on the current plugin; effects such as kicks only
        // show up in the output of the next run.
        new DiscordCommandListener(plugin).onSlashCommandInteraction(event);
        return event;
    }

    String reply(String name, String... options) {
        return sent(slash(admin, name, options));
    }

    static void has(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), part + " in " + text);
    }

    @Test
    void infoCommandsReplyWithStoredData() throws Exception {
        startBot();
        run("join Alice 127.0.0.2 op", "join Bob 127.0.0.3", "join Carl 127.0.0.3", "Alice /warn Bob Spamming",
                "Alice /note Bob watch him", "Carl /report Bob hacking", "Alice /tempmute Bob 1h Toxic",
                "Alice /suspend Bob 1d Alting");
        // Carl shares Bob's IP, so history lists Carl as an alt and counts his report; Alice is
        // the only operator online.
        has(reply("stafflist"), "Online Staff (1)", "**Alice**");
        has(reply("history", "player", "Bob"), "History: Bob", "MUTE: Toxic | By: Alice", "Spamming | By: Alice",
                "Alting | 1d", "• Carl | IP: 127.0.0.3", "**Reports:** 1");
        has(reply("notes", "player", "Bob"), "**Alice**", "watch him");
        has(reply("warnings", "player", "Bob"), "**Spamming** by Alice");
        has(reply("staffstats", "player", "Alice"), "**Mutes:** 1", "**Warnings:** 1", "**Suspensions:** 1");
        has(reply("reports"), "Open Reports (1)", "**Bob** reported by Carl: hacking");
        has(reply("punishments"), "**Open Reports:** 1");
        has(reply("automod"), "**Status:** ✅ Enabled", "**Spam:** true");
        has(reply("alts", "player", "Bob"), "**Shared IP:** 127.0.0.3", "• Carl |");
        has(reply("suspensions", "player", "Bob"), "**Alting** | 1d | By: Alice");
        has(reply("punish", "player", "Bob"), "`/tempban Bob <duration> <reason>`");
    }

    @Test
    void punishmentCommandsActInGame() throws Exception {
        startBot();
        run("join Alice 127.0.0.2 op", "join Bob 127.0.0.3");
        has(reply("warn", "player", "Bob", "reason", "Be nice"), "Player Warned", "Be nice");
        reply("addnote", "player", "Bob", "note", "sneaky");
        // Bob's in-game notice names Discord Staff as issuer, and the note added from Discord
        // shows up in game.
        has(run("Alice /warnings Bob", "Alice /notes Bob", "menu Alice"),
                "[Bob] You have been warned by Discord Staff: Be nice", "Be nice", "sneaky");

        reply("tempmute", "player", "Bob", "duration", "1h", "reason", "Toxic");
        String out = run("Bob hello");
        has(out, "[Bob] You are muted. Reason: Toxic");
        // The muted line must not be broadcast.
        assertFalse(out.contains("<Bob> hello"), out);
        has(reply("unmute", "player", "Bob"), "Player Unmuted");
        has(run("Bob hi"), "<Bob> hi");

        reply("tempban", "player", "Bob", "duration", "1d", "reason", "Griefing");
        // run("") lets the pending kick happen, then Bob's rejoin is refused with a ban screen
        // that carries the reason.
        has(run("") + run("join Bob 127.0.0.3"), "[Bob kicked]", "[Bob refused] YOU ARE BANNED", "Griefing");
        // The unban reply repeats the reason of the ban it lifted, and the unban is also logged to
        // punishments channel 101.
        has(reply("unban", "player", "Bob"), "Player Unbanned", "Griefing");
        has(sent(channels.get("101")), "Player Unbanned");
        has(run("join Bob 127.0.0.3", "Bob back"), "<Bob> back");

        // Both events are built before the server runs again; the kick of the online player lands
        // on the next run, while absent Zed gets a not-online reply instead.
        SlashCommandInteractionEvent kick = slash(admin, "kick", "player", "Bob", "reason", "Cool off");
        SlashCommandInteractionEvent absent = slash(admin, "kick", "player", "Zed", "reason", "x");
        has(run(""), "[Bob kicked]", "Cool off");
        has(sent(kick), "Player Kicked");
        has(sent(absent), "Player **Zed** is not online.");

        // Clearing history removes both the Discord warning and the note, so neither appears in
        // game afterwards.
        has(reply("clearhistory", "player", "Bob"), "History Cleared");
        out = run("Alice /warnings Bob", "Alice /notes Bob", "menu Alice");
        assertFalse(out.contains("Be nice") || out.contains("sneaky"), out);
    }

    @Test
    void suspensionReportAndSosCommandsActInGame() throws Exception {
        startBot();
        run("join Alice 127.0.0.2 op", "join Bob 127.0.0.3");
        has(reply("suspend", "player", "Bob", "duration", "1d", "reason", "Alting"), "Player Suspended", "Alting");
        // A suspension kicks the online player and then refuses him at login, with screens of its
        // own.
        has(run("") + run("join Bob 127.0.0.3"), "[Bob kicked] SUSPENDED", "[Bob refused] ACCOUNT SUSPENDED");
        has(reply("unsuspend", "player", "Bob"), "Player Unsuspended");
        has(run("join Bob 127.0.0.3", "Bob back"), "<Bob> back");

        has(reply("report", "player", "Bob", "reason", "xray"), "New Report", "xray");
        has(run("Alice /reports", "menu Alice"), "[REPORT] Bob", "Reason: xray");

        // Sent from a main-thread task so that run("") catches what players receive.
        String[] sos = new String[1];
        // The one-element array carries the reply out of the task's lambda; it is filled when
        // run("") ticks the scheduler.
        Bukkit.getScheduler().runTask(plugin, () -> sos[0] = reply("sos", "message", "need help"));
        String out = run("");
        has(sos[0], "SOS Sent");
        has(out, "[Alice] [DISCORD SOS] Mod#0001: need help");
        // SOS goes to staff only, and Bob is not an operator.
        assertFalse(out.contains("[Bob]"), out);
    }

    @Test
    void badDurationsAndNothingToLiftAreRefused() throws Exception {
        startBot();
        run("join Bob 127.0.0.3");
        // The temporary commands refuse zero-length and permanent durations and echo the given
        // text back.
        has(reply("tempban", "player", "Bob", "duration", "0m", "reason", "x"), "Invalid duration: 0m");
        has(reply("tempban", "player", "Bob", "duration", "permanent", "reason", "x"), "Invalid duration: permanent");
        has(reply("tempmute", "player", "Bob", "duration", "0m", "reason", "x"), "Invalid duration: 0m");
        has(reply("tempmute", "player", "Bob", "duration", "perm", "reason", "x"), "Invalid duration: perm");
        has(reply("suspend", "player", "Bob", "duration", "0s", "reason", "x"), "Invalid duration: 0s");
        // Lifting a punishment that does not exist gives a dedicated refusal rather than a success
        // reply.
        has(reply("unban", "player", "Bob"), "❌ Not Banned", "Bob is not currently banned.");
        has(reply("unmute", "player", "Bob"), "❌ Not Muted", "Bob is not currently muted.");
        has(reply("unsuspend", "player", "Bob"), "❌ Not Suspended", "Bob is not currently suspended.");
        // None of the refused commands muted Bob.
        has(run("Bob still here"), "<Bob> still here");
    }

    @Test
    void onlyStaffMayUseCommands() throws Exception {
        startBot();
        String denied = "You don't have permission";
        // Before any staff role is set, a role alone is denied, MANAGE_SERVER suffices, and an
        // event with no member is denied.
        has(sent(slash(member(null, "777"), "automod")), denied);
        has(sent(slash(member(Permission.MANAGE_SERVER, null), "automod")), "AutoMod Status");
        has(sent(slash(null, "automod")), denied);

        // Once the staff role ID is set to 777 and reloaded, that role alone passes while any
        // other role is still denied.
        edit("config.yml", "YOUR_STAFF_ROLE_ID_HERE", "777");
        run("console /pcreload");
        Member staff = member(null, "777");
        has(sent(slash(staff, "automod")), "AutoMod Status");
        has(sent(slash(member(null, "778"), "automod")), denied);
        // clearhistory demands ADMINISTRATOR even from staff; stubbing the same mock grants it for
        // the retry.
        has(sent(slash(staff, "clearhistory", "player", "Bob")), "You need Admin permission to clear history.");
        when(staff.hasPermission(Permission.ADMINISTRATOR)).thenReturn(true);
        has(sent(slash(staff, "clearhistory", "player", "Bob")), "History Cleared");
    }

    @Test
    void staffChatChannelIsRelayedInGame() throws Exception {
        edit("config.yml", "YOUR_STAFF_ROLE_ID_HERE", "777");
        startBot();
        run("join Alice 127.0.0.2 op", "join Bob 127.0.0.3");
        // Channel 105 is staff chat; the text arrives as "from discord" and is relayed under the
        // member's effective name to staff only.
        relay("105", false, member(null, "777"), "from");
        String out = run("");
        has(out, "[Alice] [DISCORD STAFF] Mod: from discord");
        assertFalse(out.contains("[Bob]"), out);
        // Messages from another channel, from a bot, or from an administrator without the staff
        // role are all dropped, so the next run prints nothing.
        relay("106", false, member(null, "777"), "other channel");
        relay("105", true, member(null, "777"), "bot");
        relay("105", false, member(Permission.ADMINISTRATOR, null), "non-staff");
        assertEquals("", run(""));
    }

    /**
     * Builds a guild message event on channelId and hands it to a new listener's
     * onMessageReceived.
     */
    void relay(String channelId, boolean bot, Member member, String text) {
        MessageReceivedEvent event = mock(MessageReceivedEvent.class, RETURNS_DEEP_STUBS);
        when(event.isFromGuild()).thenReturn(true);
        when(event.getAuthor().isBot()).thenReturn(bot);
        when(event.getChannel().getId()).thenReturn(channelId);
        when(event.getMember()).thenReturn(member);
        // The suffix keeps the relayed text apart from anything typed in game.
        when(event.getMessage().getContentDisplay()).thenReturn(text + " discord");
        new DiscordCommandListener(plugin).onMessageReceived(event);
    }
}
