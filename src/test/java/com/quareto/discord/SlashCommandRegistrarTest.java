/*
 * Registers the slash commands against a deep-stub JDA and captures the array passed to
 * addCommands. Each command is flattened to its name and option names, with any option that is not
 * a required string flagged. The entries are then sorted and compared with the full expected list.
 */
package com.quareto.discord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.*;

import java.util.Arrays;
import java.util.stream.Collectors;

import com.quareto.ServerTest;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.CommandData;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;

import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

class SlashCommandRegistrarTest extends ServerTest {

    @Test
    void registersEveryListenerCommandWithRequiredStringOptions() {
        // Deep stubs make updateCommands() return a mock action, so register can chain on it
        // without a real bot.
        JDA jda = mock(JDA.class, RETURNS_DEEP_STUBS);
        new SlashCommandRegistrar(plugin, jda).register();

        ArgumentCaptor<CommandData[]> captor = ArgumentCaptor.forClass(CommandData[].class);
        // Calling updateCommands() again inside verify returns the same nested mock that register
        // used.
        verify(jda.updateCommands()).addCommands(captor.capture());
        // name, then each option as name:type:required
        String registered = Arrays.stream(captor.getValue()).map(c -> c.getName()
                + ((SlashCommandData) c).getOptions().stream().map(o -> " " + o.getName()
                        + (o.getType() == OptionType.STRING && o.isRequired() ? "" : ":not-required-string"))
                        .collect(Collectors.joining()))
                .sorted().collect(Collectors.joining(", "));
        // Sorting makes registration order irrelevant; commands without options appear as their
        // bare name.
        assertEquals("addnote player note, alts player, automod, clearhistory player, history player, "
                + "kick player reason, notes player, punish player, punishments, report player reason, reports, "
                + "sos message, stafflist, staffstats player, suspend player duration reason, suspensions player, "
                + "tempban player duration reason, tempmute player duration reason, unban player, unmute player, "
                + "unsuspend player, warn player reason, warnings player", registered);
    }
}
