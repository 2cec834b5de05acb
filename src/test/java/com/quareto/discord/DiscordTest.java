/*
 * Shared base for the Discord tests. It edits the plugin's YAML on disk, turns the bot on with
 * channel IDs 101 to 107, restarts the server and then plants a mock JDA in the bot by reflection.
 * Channel mocks are made on first lookup and kept in channels. sent flattens whatever was sent or
 * replied through any mock into searchable text, and member builds Discord members with one
 * permission and one role.
 */
package com.quareto.discord;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.quareto.ServerTest;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.Role;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;

import org.mockito.invocation.Invocation;

/**
 * Runs QuareTo with discord.enabled and a Mockito JDA in the bot; channel IDs are 101 punishments,
 * 102 reports, 103 sos, 104 automod, 105 staff-chat, 106 staff-list, 107 general-log.
 */
abstract class DiscordTest extends ServerTest {

    /**
     * The JDA stub fills this lazily, keyed by channel ID; an ID the bot never looked up has no
     * entry, so get returns null for it.
     */
    final Map<String, TextChannel> channels = new HashMap<>();

    void edit(String file, String from, String to) throws Exception {
        Path path = folder.toPath().resolve("plugins/QuareTo/" + file);
        // Every occurrence is replaced; if from is absent the file is written back unchanged, so a
        // mistyped key only fails later in the assertions.
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    void startBot() throws Exception {
        // Replaces every "enabled: false" in config.yml, not only the first one.
        edit("config.yml", "enabled: false", "enabled: true");
        String[] keys = {"punishments", "reports", "sos", "automod", "staff-chat", "staff-list", "general-log"};
        for (int i = 0; i < keys.length; i++) {
            // Key i gets ID 101 + i, so staff-chat at index 4 becomes 105.
            edit("config.yml", keys[i] + ": \"CHANNEL_ID_HERE\"", keys[i] + ": \"" + (101 + i) + "\"");
        }
        // The restart loads the edited config; the mock must be planted afterwards, since it goes
        // into the bot of the plugin now running.
        restart();
        JDA jda = mock(JDA.class);
        // computeIfAbsent returns the same channel mock for repeated lookups of one ID, so
        // everything sent there builds up on one mock.
        when(jda.getTextChannelById(anyString())).thenAnswer(i -> channels.computeIfAbsent(i.getArgument(0),
                id -> mock(TextChannel.class, RETURNS_DEEP_STUBS)));
        // Setting the private field skips start(), so the bot never logs in and uses the mock from
        // then on.
        Field field = DiscordBot.class.getDeclaredField("jda");
        field.setAccessible(true);
        field.set(plugin.getDiscordBot(), jda);
    }

    /** What was sent or replied through the mock: texts, and embeds as title, description and fields. */
    static String sent(Object mock) {
        StringBuilder sb = new StringBuilder();
        for (Invocation i : mockingDetails(mock).getInvocations()) {
            // Only calls whose name starts with send or reply, or is setEmbeds, count as output;
            // every other recorded call is skipped.
            if (!i.getMethod().getName().matches("send.*|reply.*|setEmbeds")) continue;
            for (Object a : i.getArguments()) {
                if (a instanceof MessageEmbed e) {
                    sb.append(e.getTitle()).append(e.getDescription() == null ? "" : "\n" + e.getDescription());
                    e.getFields().forEach(f -> sb.append('\n').append(f.getName()).append(": ").append(f.getValue()));
                } else {
                    sb.append(a);
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }

    static Member member(Permission permission, String roleId) {
        Member m = mock(Member.class);
        // An unstubbed hasPermission returns false and an unstubbed getRoles returns an empty
        // list, so a member holds only what is passed here.
        if (permission != null) when(m.hasPermission(permission)).thenReturn(true);
        if (roleId != null) {
            Role role = mock(Role.class);
            when(role.getId()).thenReturn(roleId);
            when(m.getRoles()).thenReturn(List.of(role));
        }
        // The effective name "Mod" is what the staff-chat relay shows as sender.
        when(m.getEffectiveName()).thenReturn("Mod");
        return m;
    }
}
