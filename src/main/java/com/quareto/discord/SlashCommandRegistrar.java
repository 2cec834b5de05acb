/*
 * Builds the Discord bot's slash command definitions and sends them to Discord in one bulk update.
 * command() turns each command name, description and option-name list into a SlashCommandData,
 * taking every option's description from OPTION_DESCRIPTIONS. register() passes all of them to
 * JDA's updateCommands and queues the request, so it returns before Discord answers. Success logs
 * how many commands Discord accepted, and failure logs the error message.
 */
package com.quareto.discord;

import com.quareto.QuareTo;

import java.util.Map;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.interactions.commands.OptionType;
import net.dv8tion.jda.api.interactions.commands.build.Commands;
import net.dv8tion.jda.api.interactions.commands.build.SlashCommandData;

/**
 * Registers the slash commands that DiscordCommandListener handles, each with the options it
 * reads, all as required strings.
 */
public class SlashCommandRegistrar {

    /**
     * Descriptions keyed by option name, shared by every command that uses that option. Each
     * option name passed to command() needs an entry here, because Map.get returns null for a name
     * it doesn't hold.
     */
    private static final Map<String, String> OPTION_DESCRIPTIONS = Map.of(
            "player", "Minecraft player name",
            "reason", "Reason",
            "duration", "Duration, e.g. 30m, 12h, 7d",
            "note", "Note text",
            "message", "Message for online staff");

    private final QuareTo plugin;
    private final JDA jda;

    public SlashCommandRegistrar(QuareTo plugin, JDA jda) {
        this.plugin = plugin;
        this.jda = jda;
    }

    /**
     * Replaces the bot's global command set, so commands no longer listed here disappear.
     */
    public void register() {
        // queue() sends the request without blocking, so the log lines come later from the
        // callbacks, not from this method.
        jda.updateCommands().addCommands(
                command("stafflist", "List online staff"),
                command("history", "Show a player's history", "player"),
                command("notes", "Show a player's staff notes", "player"),
                command("addnote", "Add a staff note to a player", "player", "note"),
                command("clearhistory", "Clear a player's history (admin)", "player"),
                command("staffstats", "Show a staff member's stats", "player"),
                command("unban", "Lift a player's ban", "player"),
                command("unmute", "Lift a player's mute", "player"),
                command("warn", "Warn a player", "player", "reason"),
                command("warnings", "Show a player's warnings", "player"),
                command("kick", "Kick an online player", "player", "reason"),
                command("tempban", "Temporarily ban a player", "player", "duration", "reason"),
                command("tempmute", "Temporarily mute a player", "player", "duration", "reason"),
                command("reports", "List open reports"),
                command("punishments", "Show a punishments overview"),
                command("automod", "Show AutoMod status"),
                command("alts", "Show accounts sharing a player's IP", "player"),
                command("suspend", "Suspend a player", "player", "duration", "reason"),
                command("unsuspend", "Lift a player's suspension", "player"),
                command("suspensions", "Show a player's suspensions", "player"),
                command("punish", "Show how to punish a player", "player"),
                command("sos", "Alert online staff in game", "message"),
                command("report", "Report a player", "player", "reason")
        ).queue(commands -> plugin.getLogger().info("Registered " + commands.size() + " Discord slash commands."),
                error -> plugin.getLogger().warning("Failed to register Discord slash commands: " + error.getMessage()));
    }

    /**
     * Options are added in the order the varargs list them. For example, tempban shows player,
     * then duration, then reason.
     */
    private static SlashCommandData command(String name, String description, String... options) {
        SlashCommandData data = Commands.slash(name, description);
        for (String option : options) {
            // The final true marks the option required, so Discord won't send the command without
            // it.
            data.addOption(OptionType.STRING, option, OPTION_DESCRIPTIONS.get(option), true);
        }
        return data;
    }
}
