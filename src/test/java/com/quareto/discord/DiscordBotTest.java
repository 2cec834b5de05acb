/*
 * Drives the Discord bot end to end against a mocked JDA. A config whose token line is left
 * untouched must keep the bot from connecting. In-game moderation, reports, SOS, alt checks,
 * AutoMod, staff chat and staff-AFK events must each reach their own channel mock. Each test edits
 * the YAML through DiscordTest, restarts or reloads, replays player actions with run, then reads
 * back what a channel received with sent.
 */
package com.quareto.discord;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.junit.jupiter.api.Test;

class DiscordBotTest extends DiscordTest {

    @Test
    void placeholderTokenDoesNotConnect() throws Exception {
        // Only the enabled flag is switched on and the token is left as it is, so start() must
        // notice the unset token, log it and leave getJda() null.
        edit("config.yml", "enabled: false", "enabled: true");
        restart();
        List<String> logged = new ArrayList<>();
        // The handler collects every message this plugin's logger publishes during start(), so the
        // test can search them as one string.
        plugin.getLogger().addHandler(new Handler() {
            @Override public void publish(LogRecord r) { logged.add(r.getMessage()); }
            @Override public void flush() { }
            @Override public void close() { }
        });
        plugin.getDiscordBot().start();
        assertTrue(logged.toString().contains("Discord token not configured"), logged.toString());
        assertNull(plugin.getDiscordBot().getJda());
    }

    @Test
    void punishmentsAreLoggedToThePunishmentsChannel() throws Exception {
        startBot();
        run("join Alice 127.0.0.2 op", "join Bob 127.0.0.3", "join Carl 127.0.0.4",
                "Alice /ban Bob Cheating", "Alice /mute Carl Rude", "Alice /warn Carl Spamming",
                "Alice /kick Carl Leave", "Alice /unban Bob", "Alice /unmute Carl", "Alice /suspend Dave 1d Alting");
        // Channel 101 is punishments; the titles and reasons listed below cover ban, mute, warn,
        // kick, unban, unmute and a suspension of Dave, who never joined.
        String log = sent(channels.get("101"));
        for (String s : new String[]{"Player Banned", "Cheating", "Player Muted", "Rude", "Player Warned",
                "Spamming", "Player Kicked", "Leave", "Player Unbanned", "Player Unmuted", "Player Suspended", "Alting"}) {
            assertTrue(log.contains(s), s + " in " + log);
        }

        // An unset channel sends nothing.
        edit("config.yml", "punishments: \"101\"", "punishments: \"CHANNEL_ID_HERE\"");
        // /pcreload makes the edited channel ID take effect; after that, no channel mock the bot
        // has looked up may contain the new reason.
        run("console /pcreload", "Alice /warn Alice Unlogged");
        assertFalse(channels.values().stream().anyMatch(c -> sent(c).contains("Unlogged")), channels.toString());
    }

    @Test
    void otherEventsAreLoggedToTheirChannels() throws Exception {
        edit("discord.yml", "sos-role-id: \"ROLE_ID_HERE\"", "sos-role-id: \"555\"");
        startBot();
        // Carl joins from Bob's address, which raises the alt alert, and Eve's "noob" is the
        // AutoMod trigger.
        run("join Alice 127.0.0.2 op", "join Bob 127.0.0.3", "join Carl 127.0.0.3", "join Eve 127.0.0.5",
                "Carl /report Bob hacking", "Alice /sos need help", "Alice /alts Bob", "Eve you noob",
                "Alice /sc hello team", "Alice /staffafk");

        assertTrue(sent(channels.get("102")).contains("New Report\n📢 Reporter: Carl\n🎯 Reported: Bob\n📋 Reason: hacking"),
                sent(channels.get("102")));
        String sos = sent(channels.get("103"));
        // The SOS channel text begins with the role mention built from the sos-role-id set above.
        assertTrue(sos.startsWith("<@&555>"), sos);
        // With deep stubs, calling sendMessage again with the same mention returns the same nested
        // action mock, so this reads the embed that was attached to the mention message.
        sos = sent(channels.get("103").sendMessage("<@&555>"));
        assertTrue(sos.contains("SOS ALERT") && sos.contains("need help"), sos);
        String general = sent(channels.get("107"));
        assertTrue(general.contains("Alt Detected\nPlayer: Carl"), general);
        assertTrue(general.contains("Known Accounts: Bob"), general);
        assertTrue(general.contains("Alt Lookup\nPlayer: Bob"), general);
        String automod = sent(channels.get("104"));
        assertTrue(automod.contains("AutoMod Action") && automod.contains("Player: Eve"), automod);
        String staffChat = sent(channels.get("105"));
        assertTrue(staffChat.contains("Staff Chat") && staffChat.contains("hello team"), staffChat);
        String staffList = sent(channels.get("106"));
        // Only Alice is an operator, so the staff list counts one and marks her AFK after
        // /staffafk.
        assertTrue(staffList.contains("Online Staff (1)\n• **Alice** [") && staffList.contains("💤 AFK"), staffList);
    }
}
