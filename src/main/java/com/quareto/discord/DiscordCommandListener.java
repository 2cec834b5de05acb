/*
 * Connects Discord to the Minecraft server in two directions. Messages posted in the configured
 * staff-chat channel are relayed into in-game staff chat, and slash commands from members who pass
 * the staff check read or change moderation data through the plugin's managers and database.
 * Handlers run on the JDA event thread and call the database and managers there directly. Anything
 * that acts on online players (chat relay, kicks, player messages) is handed to the Bukkit main
 * thread with runTask. Every reply is ephemeral, and commands that create or lift records also
 * call the bot's log methods when getDiscordBot() is not null.
 */
package com.quareto.discord;

import com.quareto.QuareTo;
import com.quareto.models.AltAccount;
import com.quareto.models.Punishment;
import com.quareto.models.Report;
import com.quareto.models.StaffNote;
import com.quareto.models.StaffStats;
import com.quareto.models.Suspension;
import com.quareto.models.Warning;
import com.quareto.utils.ColorUtil;
import com.quareto.utils.PunishmentIdGenerator;
import com.quareto.utils.TimeUtil;

import java.util.List;
import java.util.UUID;

import net.dv8tion.jda.api.Permission;
import net.dv8tion.jda.api.entities.Member;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.events.interaction.command.SlashCommandInteractionEvent;
import net.dv8tion.jda.api.events.message.MessageReceivedEvent;
import net.dv8tion.jda.api.hooks.ListenerAdapter;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Handles all Discord slash commands from staff members.
 */
public class DiscordCommandListener extends ListenerAdapter {

    /**
     * Single entry point to configuration, managers, the database, the Discord bot and the
     * scheduler owner; every handler reaches shared state through it.
     */
    private final QuareTo plugin;
    /**
     * Read once in the constructor, so changing discord.staff-role-id in the config later has no
     * effect on an existing instance.
     */
    private final String staffRoleId;

    public DiscordCommandListener(QuareTo plugin) {
        this.plugin      = plugin;
        // An empty value or the placeholder makes hasStaffRole fall back to the
        // administrator-permission check instead of a role lookup.
        this.staffRoleId = plugin.getConfig().getString("discord.staff-role-id", "");
    }

    /**
     * A message is relayed only if it passes each filter in turn: it comes from a guild, its
     * author is not a bot, it is in the configured channel, its author passes the staff check, and
     * it is non-empty after cleanup.
     */
    @Override
    public void onMessageReceived(MessageReceivedEvent event) {
        // Direct messages have no Member, so they could never pass the role check below anyway.
        if (!event.isFromGuild()) return;
        // Bot-authored messages, including this bot's own, are never relayed.
        if (event.getAuthor().isBot()) return;

        // Looked up on every message rather than cached like the staff role.
        String staffChatChannelId = plugin.getConfig().getString("discord.channels.staff-chat", "");
        // Leaving the setting empty or at its placeholder turns the relay off, with only a debug
        // line logged.
        if (staffChatChannelId.isEmpty() || staffChatChannelId.equals("CHANNEL_ID_HERE")) {
            debug("Ignoring Discord staff chat message because no staff-chat channel is configured.");
            return;
        }

        String channelId = event.getChannel().getId();
        // Messages in every other channel are ignored silently, with no debug output.
        if (!channelId.equals(staffChatChannelId)) return;

        // getMember can be null; hasStaffRole treats null as not staff.
        var member = event.getMember();
        if (!hasStaffRole(member)) {
            debug("Ignoring Discord staff chat message from non-staff user "
                    + event.getAuthor().getAsTag());
            return;
        }

        // Uses the displayed content, where mentions appear as names, then applies ColorUtil.strip
        // and trim; a message with only an attachment or only whitespace ends up empty.
        String message = ColorUtil.strip(event.getMessage().getContentDisplay()).trim();
        if (message.isEmpty()) {
            debug("Ignoring empty Discord staff chat message from " + event.getAuthor().getAsTag());
            return;
        }

        // Prefers the server nickname, falling back to the account name.
        String displayName = member != null ? member.getEffectiveName() : event.getAuthor().getName();
        debug("Discord staff chat received from " + displayName + " in channel " + channelId);
        // sendDiscordStaffChat delivers to online players, so it is scheduled on the main thread
        // rather than called from the JDA thread.
        Bukkit.getScheduler().runTask(plugin,
                () -> plugin.getStaffManager().sendDiscordStaffChat(displayName, message));
    }

    /**
     * Every command first needs the staff check; clearhistory also needs the admin check. A
     * command name with no matching case gets no reply at all.
     */
    @Override
    public void onSlashCommandInteraction(SlashCommandInteractionEvent event) {
        // Rejected members get an ephemeral error and nothing else runs.
        if (!hasStaffRole(event.getMember())) {
            event.reply("❌ You don't have permission to use this command.")
                    .setEphemeral(true).queue();
            return;
        }

        // The invoking user's tag becomes the staff name on every record created below and appears
        // in player-facing messages.
        String discordUser = event.getUser().getAsTag();

        // Arrow cases do not fall through. A return inside a case exits the whole method, which is
        // harmless because nothing follows the switch.
        switch (event.getName()) {

            // ── Info Commands ─────────────────────────────────────────────────
            case "stafflist" -> event.replyEmbeds(plugin.getDiscordBot().buildStaffListEmbed())
                    .setEphemeral(true).queue();
            // Builds one text summary from status, active punishments, warnings, suspensions, alts
            // and a report count for the named player.
            case "history" -> {
                String playerName = event.getOption("player").getAsString();
                // getOfflinePlayer returns an object for any name, so no handler here has a
                // separate not-found branch; lookups simply use whatever UUID it yields.
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                List<Punishment> actives = plugin.getDatabaseManager().getActivePunishments(target.getUniqueId());
                List<Warning> warnings = plugin.getDatabaseManager().getWarnings(target.getUniqueId());
                List<Report> reports = plugin.getDatabaseManager().getReportsByPlayer(target.getUniqueId());
                List<Suspension> suspensions = plugin.getSuspensionManager().getSuspensions(target.getUniqueId());
                // The alt manager takes the OfflinePlayer itself, unlike the other lookups, which
                // take its UUID.
                List<AltAccount> alts = plugin.getAltManager().getKnownAlts(target);

                StringBuilder sb = new StringBuilder();
                sb.append("**Status:** ").append(plugin.getPlayerStatusManager().getDisplayStatus(target.getUniqueId())).append("\n\n");
                sb.append("**Active Punishments:** ").append(actives.size()).append("\n");
                for (Punishment p : actives) {
                    sb.append("• ").append(p.getType()).append(": ").append(p.getReason())
                            .append(" | By: ").append(p.getStaffName()).append("\n");
                }
                sb.append("\n**Warnings:** ").append(warnings.size()).append("\n");
                for (Warning w : warnings) {
                    sb.append("• ").append(w.getReason()).append(" | By: ").append(w.getStaffName()).append("\n");
                }
                sb.append("\n**Suspensions:** ").append(suspensions.size()).append("\n");
                for (Suspension suspension : suspensions) {
                    sb.append("• ").append(suspension.getReason()).append(" | ")
                            .append(suspension.getFormattedDuration()).append("\n");
                }
                sb.append("\n**Alternate Accounts:** ").append(alts.size()).append("\n");
                for (AltAccount alt : alts) {
                    sb.append("• ").append(alt.getName()).append(" | IP: ").append(alt.getIp()).append("\n");
                }
                // Reports are only counted, not listed, to keep the summary short.
                sb.append("\n**Reports:** ").append(reports.size());

                // Text longer than 2000 characters is cut. For example, a 2500-character summary
                // keeps its first 2000 characters plus "...", giving 2003.
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("📜 History: " + playerName,
                        sb.toString().length() > 2000 ? sb.toString().substring(0, 2000) + "..." : sb.toString(),
                        0x3498DB)).setEphemeral(true).queue();
            }
            // Lists every stored note for the player, each as its author, formatted date and
            // content on one line.
            case "notes" -> {
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                List<StaffNote> notes = plugin.getNoteManager().getNotes(target.getUniqueId());

                if (notes.isEmpty()) {
                    event.replyEmbeds(EmbedBuilder.buildInfoEmbed("📝 Notes: " + playerName,
                            "No notes found.", 0x3498DB)).setEphemeral(true).queue();
                    // Ends the handler after the empty-state reply so the listing below is
                    // skipped.
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (StaffNote note : notes) {
                    sb.append("• **").append(note.getStaffName()).append("** (")
                            .append(note.getFormattedDate()).append("): ")
                            .append(note.getContent()).append("\n");
                }
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("📝 Notes: " + playerName, sb.toString(), 0x3498DB))
                        .setEphemeral(true).queue();
            }
            case "addnote" -> {
                String playerName = event.getOption("player").getAsString();
                String content = event.getOption("note").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                // The note is stamped with the current time and the Discord tag as author, and
                // saved straight to the database.
                StaffNote note = new StaffNote(0, target.getUniqueId(), playerName,
                        UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        discordUser, content, System.currentTimeMillis());
                plugin.getDatabaseManager().saveNote(note);
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("✅ Note Added",
                        "Note added to **" + playerName + "**:\n" + content, 0x2ECC71))
                        .setEphemeral(true).queue();
            }
            // Stricter than the staff gate: only members with Administrator or Manage Server may
            // wipe a player's history.
            case "clearhistory" -> {
                if (!hasAdminRole(event.getMember())) {
                    event.reply("❌ You need Admin permission to clear history.").setEphemeral(true).queue();
                    return;
                }
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                // The clearing is done by a single call keyed on the resolved UUID.
                plugin.getDatabaseManager().clearHistory(target.getUniqueId());
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("✅ History Cleared",
                        "All history cleared for **" + playerName + "**", 0x2ECC71))
                        .setEphemeral(true).queue();
            }
            // Looks up counters for the staff member named in the option, resolved through the
            // same offline-player lookup as the player commands.
            case "staffstats" -> {
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                StaffStats stats = plugin.getStatsManager().getStats(target.getUniqueId());
                String desc = "**Bans:** " + stats.getTotalBans() + "\n"
                        + "**Mutes:** " + stats.getTotalMutes() + "\n"
                        + "**Kicks:** " + stats.getTotalKicks() + "\n"
                        + "**Warnings:** " + stats.getTotalWarnings() + "\n"
                        + "**Reports Handled:** " + stats.getReportsHandled() + "\n"
                        + "**SOS Uses:** " + stats.getSosUses() + "\n"
                        + "**Alt Lookups:** " + stats.getAltLookups() + "\n"
                        + "**Suspensions:** " + stats.getSuspensions() + "\n"
                        + "**Unsuspensions:** " + stats.getUnsuspensions() + "\n"
                        + "**AFK Time:** " + stats.getFormattedAfkTime() + "\n"
                        + "**History Checks:** " + stats.getHistoryChecks();
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("📊 Stats: " + playerName, desc, 0x3498DB))
                        .setEphemeral(true).queue();
            }

            // ── Moderation Commands ───────────────────────────────────────────
            case "unban" -> {
                // Checks isBanned before fetching the ban, so getActiveBan is only called when a
                // ban is reported active.
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                if (!plugin.getPunishmentManager().isBanned(target.getUniqueId())) {
                    event.replyEmbeds(EmbedBuilder.buildErrorEmbed("Not Banned",
                            playerName + " is not currently banned.")).setEphemeral(true).queue();
                    return;
                }
                Punishment ban = plugin.getPunishmentManager().getActiveBan(target.getUniqueId());
                // Both the ban record and any IP ban for this player are deactivated, so lifting
                // one does not leave the other in force.
                plugin.getDatabaseManager().deactivatePunishment(ban.getId());
                plugin.getDatabaseManager().deactivateIpBanForPlayer(target.getUniqueId());

                MessageEmbed embed = EmbedBuilder.buildUnpunishEmbed("✅ Player Unbanned", playerName,
                        target.getUniqueId().toString(), discordUser, ban.getReason(), 0x2ECC71,
                        plugin.getConfig().getString("server.name", "MyServer"));
                // Log to punishments channel
                String channelId = plugin.getConfig().getString("discord.channels.punishments", "");
                // Unban logs to the punishments channel itself instead of through a bot log
                // method; if the lookup returns null, only the ephemeral reply is sent.
                TextChannel channel = plugin.getDiscordBot().getChannel(channelId);
                if (channel != null) channel.sendMessageEmbeds(embed).queue();
                event.replyEmbeds(embed).setEphemeral(true).queue();
            }
            // Deactivates the active mute after the same existence check as unban; the player is
            // not messaged.
            case "unmute" -> {
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                if (!plugin.getPunishmentManager().isMuted(target.getUniqueId())) {
                    event.replyEmbeds(EmbedBuilder.buildErrorEmbed("Not Muted",
                            playerName + " is not currently muted.")).setEphemeral(true).queue();
                    return;
                }
                Punishment mute = plugin.getPunishmentManager().getActiveMute(target.getUniqueId());
                plugin.getDatabaseManager().deactivatePunishment(mute.getId());
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("✅ Player Unmuted",
                        "**" + playerName + "** has been unmuted by **" + discordUser + "**.", 0x2ECC71))
                        .setEphemeral(true).queue();
            }
            // Saves the warning, logs it, tells the player if online, then replies with the
            // warning embed.
            case "warn" -> {
                String playerName = event.getOption("player").getAsString();
                String reason = event.getOption("reason").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                // The warning id comes from the shared generator, so it is in the same id space as
                // in-game warnings.
                String warnId = PunishmentIdGenerator.generateWarn();
                Warning w = new Warning(warnId, target.getUniqueId(), playerName,
                        UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        discordUser, reason, System.currentTimeMillis(), Punishment.Source.DISCORD);
                plugin.getDatabaseManager().saveWarning(w);
                if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logWarn(w);
                // Bukkit.getPlayer and sendMessage belong on the main thread; the lookup is by
                // UUID, so it finds the player even if the name's case differs.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player online = Bukkit.getPlayer(target.getUniqueId());
                    if (online != null) {
                        online.sendMessage(LegacyComponentSerializer.legacyAmpersand()
                                .deserialize("&eYou have been warned by &fDiscord Staff&e: &f" + reason));
                    }
                });
                event.replyEmbeds(EmbedBuilder.buildWarnEmbed(w,
                        plugin.getConfig().getString("server.name", "MyServer"))).setEphemeral(true).queue();
            }
            case "warnings" -> {
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                List<Warning> warnings = plugin.getDatabaseManager().getWarnings(target.getUniqueId());
                StringBuilder sb = new StringBuilder();
                if (warnings.isEmpty()) {
                    sb.append("No warnings found.");
                } else {
                    for (Warning w : warnings) {
                        sb.append("• **").append(w.getReason()).append("** by ")
                                .append(w.getStaffName()).append(" (").append(w.getFormattedDate()).append(")\n");
                    }
                }
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("⚠️ Warnings: " + playerName,
                        sb.toString(), 0xF1C40F)).setEphemeral(true).queue();
            }
            // The whole kick runs inside the scheduled task because the target must be online, and
            // getPlayer by name only finds online players.
            case "kick" -> {
                String playerName = event.getOption("player").getAsString();
                String reason = event.getOption("reason").getAsString();
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player target = Bukkit.getPlayer(playerName);
                    if (target == null) {
                        // Both outcomes, this error and the kick embed, are sent from the main
                        // thread once the task runs.
                        event.reply("❌ Player **" + playerName + "** is not online.")
                                .setEphemeral(true).queue();
                        return;
                    }
                    String kickId = PunishmentIdGenerator.generateKick();
                    Punishment kick = new Punishment(kickId, target.getUniqueId(), target.getName(),
                            UUID.fromString("00000000-0000-0000-0000-000000000000"),
                            discordUser, Punishment.Type.KICK, reason, 0, System.currentTimeMillis(),
                            Punishment.Source.DISCORD);
                    // A kick takes effect at once, so it is stored already inactive and cannot
                    // show up among active punishments.
                    kick.setActive(false);
                    plugin.getDatabaseManager().savePunishment(kick);
                    if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logPunishment(kick);
                    target.kick(LegacyComponentSerializer.legacyAmpersand()
                            .deserialize("\n&e&lKICKED\n&7Reason: &f" + reason + "\n&7Staff: &f" + discordUser));
                    event.replyEmbeds(EmbedBuilder.buildPunishmentEmbed(kick, "👢 Player Kicked",
                            0xE67E22, plugin.getConfig().getString("server.name", "MyServer"))).setEphemeral(true).queue();
                });
            }
            // Parses the duration and rejects zero or negative results before anything is saved or
            // any id is generated.
            case "tempban" -> {
                String playerName = event.getOption("player").getAsString();
                String durationStr = event.getOption("duration").getAsString();
                String reason = event.getOption("reason").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                long duration = TimeUtil.parseDuration(durationStr);
                if (duration <= 0) {
                    event.reply("❌ Invalid duration: " + durationStr).setEphemeral(true).queue();
                    return;
                }
                String banId = PunishmentIdGenerator.generateBan();
                Punishment ban = new Punishment(banId, target.getUniqueId(), playerName,
                        UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        discordUser, Punishment.Type.BAN, reason, duration, System.currentTimeMillis(),
                        Punishment.Source.DISCORD);
                // The player record is written before the IP ban, which is keyed on the IP stored
                // for this UUID.
                plugin.getDatabaseManager().savePunishment(ban);
                plugin.getDatabaseManager().saveIpBan(ban, plugin.getDatabaseManager().getPlayerIp(target.getUniqueId()));
                if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logPunishment(ban);
                // An online player is disconnected on the main thread; an offline player is only
                // recorded as banned.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player online = Bukkit.getPlayer(target.getUniqueId());
                    if (online != null) online.kick(LegacyComponentSerializer.legacyAmpersand()
                            .deserialize("\n&c&lBANNED\n&7Reason: &f" + reason));
                });
                event.replyEmbeds(EmbedBuilder.buildPunishmentEmbed(ban, "🔨 Player Temp-Banned",
                        0xE74C3C, plugin.getConfig().getString("server.name", "MyServer"))).setEphemeral(true).queue();
            }
            // Same flow as tempban without the IP ban: validate duration, save, log, message if
            // online, reply.
            case "tempmute" -> {
                String playerName = event.getOption("player").getAsString();
                String durationStr = event.getOption("duration").getAsString();
                String reason = event.getOption("reason").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                long duration = TimeUtil.parseDuration(durationStr);
                if (duration <= 0) {
                    event.reply("❌ Invalid duration: " + durationStr).setEphemeral(true).queue();
                    return;
                }
                String muteId = PunishmentIdGenerator.generateMute();
                Punishment mute = new Punishment(muteId, target.getUniqueId(), playerName,
                        UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        discordUser, Punishment.Type.MUTE, reason, duration, System.currentTimeMillis(),
                        Punishment.Source.DISCORD);
                plugin.getDatabaseManager().savePunishment(mute);
                if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logPunishment(mute);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player online = Bukkit.getPlayer(target.getUniqueId());
                    if (online != null) {
                        online.sendMessage(LegacyComponentSerializer.legacyAmpersand()
                                .deserialize("&cYou have been muted by Discord Staff. Reason: &f" + reason));
                    }
                });
                event.replyEmbeds(EmbedBuilder.buildPunishmentEmbed(mute, "🔇 Player Temp-Muted",
                        0xE67E22, plugin.getConfig().getString("server.name", "MyServer"))).setEphemeral(true).queue();
            }

            // ── Reports Commands ──────────────────────────────────────────────
            case "reports" -> {
                // Each open report is shown with its id in code formatting so staff can copy it.
                List<Report> reports = plugin.getReportManager().getOpenReports();
                StringBuilder sb = new StringBuilder();
                if (reports.isEmpty()) {
                    sb.append("No open reports.");
                } else {
                    for (Report r : reports) {
                        sb.append("• `").append(r.getId()).append("` **").append(r.getReportedName())
                                .append("** reported by ").append(r.getReporterName())
                                .append(": ").append(r.getReason()).append("\n");
                    }
                }
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("📋 Open Reports (" + reports.size() + ")",
                        sb.toString(), 0xF39C12)).setEphemeral(true).queue();
            }
            // Shows only the open-report count plus pointers to other commands; no punishment data
            // is read here.
            case "punishments" -> {
                List<Report> openReports = plugin.getReportManager().getOpenReports();
                StringBuilder sb = new StringBuilder();
                sb.append("**Open Reports:** ").append(openReports.size()).append("\n\n");
                sb.append("Use `/history <player>` to view punishments for a specific player.\n");
                sb.append("Use `/reports` to view all open reports.");
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("⚡ Punishments Overview",
                        sb.toString(), 0xE74C3C)).setEphemeral(true).queue();
            }

            // The master switch comes from the main config, while the per-filter flags come from
            // the automod and blocked-words files and are shown as raw true or false.
            case "automod" -> event.replyEmbeds(EmbedBuilder.buildInfoEmbed("🤖 AutoMod Status",
                    "**Status:** " + (plugin.getConfig().getBoolean("automod.enabled") ? "✅ Enabled" : "❌ Disabled") + "\n"
                            + "**Spam:** " + plugin.getConfigManager().getAutoMod().getBoolean("spam.enabled") + "\n"
                            + "**Flood:** " + plugin.getConfigManager().getAutoMod().getBoolean("flood.enabled") + "\n"
                            + "**Caps:** " + plugin.getConfigManager().getAutoMod().getBoolean("caps.enabled") + "\n"
                            + "**Profanity Filter:** " + plugin.getConfigManager().getBlockedWords().getBoolean("severe-language.enabled") + "\n"
                            + "**Advertising Filter:** " + plugin.getConfigManager().getBlockedWords().getBoolean("advertising.enabled"),
                    0x9B59B6)).setEphemeral(true).queue();

            // Shows the player's status, last stored IP and known alts, then logs that this
            // Discord user ran an alt lookup.
            case "alts" -> {
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                List<AltAccount> alts = plugin.getAltManager().getKnownAlts(target);
                String ip = plugin.getDatabaseManager().getPlayerIp(target.getUniqueId());
                StringBuilder sb = new StringBuilder();
                sb.append("**Player:** ").append(playerName).append("\n");
                sb.append("**Status:** ").append(plugin.getPlayerStatusManager().getDisplayStatus(target.getUniqueId())).append("\n");
                // A player with no stored IP is shown as "Unknown" rather than "null".
                sb.append("**Shared IP:** ").append(ip == null ? "Unknown" : ip).append("\n\n");
                if (alts.isEmpty()) {
                    sb.append("No known alternate accounts found.");
                } else {
                    sb.append("**Known Accounts:**\n");
                    for (AltAccount alt : alts) {
                        sb.append("• ").append(alt.getName()).append(" | ").append(alt.getUuid()).append("\n");
                    }
                }
                if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logAltLookup(discordUser, playerName);
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("Alt Accounts: " + playerName, sb.toString(), 0x3498DB))
                        .setEphemeral(true).queue();
            }

            // Creates an active suspension, kicks the player if online, logs it, then replies with
            // an embed that includes status and IP.
            case "suspend" -> {
                String playerName = event.getOption("player").getAsString();
                String durationStr = event.getOption("duration").getAsString();
                String reason = event.getOption("reason").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                long duration = TimeUtil.parseDuration(durationStr);
                // Only a parsed duration of exactly zero is rejected here, unlike the "<= 0" check
                // used by tempban and tempmute.
                if (duration == 0) {
                    event.reply("❌ Invalid duration: " + durationStr).setEphemeral(true).queue();
                    return;
                }
                // The id uses the generic generator with the "SUS" prefix, and the trailing true
                // marks the suspension active on creation.
                Suspension suspension = new Suspension(PunishmentIdGenerator.generate("SUS"),
                        target.getUniqueId(), playerName,
                        UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        discordUser, reason, duration, System.currentTimeMillis(), true,
                        Punishment.Source.DISCORD);
                plugin.getDatabaseManager().saveSuspension(suspension);
                Bukkit.getScheduler().runTask(plugin, () -> {
                    Player online = Bukkit.getPlayer(target.getUniqueId());
                    if (online != null) {
                        // The kick message reuses the suspension's own formatted duration, so it
                        // matches what the embed shows.
                        online.kick(ColorUtil.component(
                                "&c&lSUSPENDED\n&7Reason: &f" + reason + "\n&7Duration: &f"
                                        + suspension.getFormattedDuration()));
                    }
                });
                // The boolean separates placing (false) from lifting (true), matching the call in
                // unsuspend.
                if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logSuspension(suspension, false);
                event.replyEmbeds(EmbedBuilder.buildSuspensionEmbed(suspension, "Player Suspended",
                        0xF39C12,
                        plugin.getPlayerStatusManager().getDisplayStatus(target.getUniqueId()),
                        plugin.getDatabaseManager().getPlayerIp(target.getUniqueId()),
                        "Discord Staff",
                        plugin.getConfig().getString("server.name", "MyServer")))
                        .setEphemeral(true).queue();
            }
            // A suspension that is missing or already expired counts as not suspended, so only one
            // still in force is deactivated.
            case "unsuspend" -> {
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                Suspension active = plugin.getSuspensionManager().getActiveSuspension(target.getUniqueId());
                if (active == null || active.isExpired()) {
                    event.replyEmbeds(EmbedBuilder.buildErrorEmbed("Not Suspended",
                            playerName + " is not currently suspended.")).setEphemeral(true).queue();
                    return;
                }
                plugin.getDatabaseManager().deactivateSuspension(active.getId());
                if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logSuspension(active, true);
                // Reuses the suspension embed with the lifted record and a green color instead of
                // building a new one.
                event.replyEmbeds(EmbedBuilder.buildSuspensionEmbed(active, "Player Unsuspended",
                        0x2ECC71,
                        plugin.getPlayerStatusManager().getDisplayStatus(target.getUniqueId()),
                        plugin.getDatabaseManager().getPlayerIp(target.getUniqueId()),
                        "Discord Staff",
                        plugin.getConfig().getString("server.name", "MyServer")))
                        .setEphemeral(true).queue();
            }
            // Lists every suspension on record for the player under their current status, with
            // reason, duration and issuer.
            case "suspensions" -> {
                String playerName = event.getOption("player").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                List<Suspension> suspensions = plugin.getSuspensionManager().getSuspensions(target.getUniqueId());
                StringBuilder sb = new StringBuilder();
                sb.append("**Status:** ").append(plugin.getPlayerStatusManager().getDisplayStatus(target.getUniqueId())).append("\n\n");
                if (suspensions.isEmpty()) {
                    sb.append("No suspensions found.");
                } else {
                    for (Suspension suspension : suspensions) {
                        sb.append("• **").append(suspension.getReason()).append("** | ")
                                .append(suspension.getFormattedDuration()).append(" | By: ")
                                .append(suspension.getStaffName()).append("\n");
                    }
                }
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("Suspensions: " + playerName, sb.toString(), 0xF39C12))
                        .setEphemeral(true).queue();
            }
            // Help text only: it lists the real punishment commands prefilled with the player name
            // and changes nothing.
            case "punish" -> {
                String playerName = event.getOption("player").getAsString();
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("⚡ Punish",
                        "Use Discord slash commands to punish **" + playerName + "**:\n"
                                + "• `/tempban " + playerName + " <duration> <reason>`\n"
                                + "• `/tempmute " + playerName + " <duration> <reason>`\n"
                                + "• `/warn " + playerName + " <reason>`\n"
                                + "• `/kick " + playerName + " <reason>`\n"
                                + "• `/suspend " + playerName + " <duration> <reason>`",
                        0xE74C3C)).setEphemeral(true).queue();
            }
            // Broadcasts the text to every player the staff manager reports as online staff,
            // tagged with the Discord user's tag.
            case "sos" -> {
                String message = event.getOption("message").getAsString();
                plugin.getStaffManager().getOnlineStaff().forEach(p ->
                        p.sendMessage(ColorUtil.colorize(
                                "&c&l[DISCORD SOS] &f" + discordUser + ": &7" + message)));
                event.replyEmbeds(EmbedBuilder.buildInfoEmbed("🆘 SOS Sent",
                        "Alert sent to all online staff.", 0xFF0000)).setEphemeral(true).queue();
            }
            // Files a report with the Discord user as reporter, saves and logs it, then replies
            // with the report embed.
            case "report" -> {
                String playerName = event.getOption("player").getAsString();
                String reason = event.getOption("reason").getAsString();
                OfflinePlayer target = Bukkit.getOfflinePlayer(playerName);
                String reportId = PunishmentIdGenerator.generateReport();
                Report r = new Report(reportId, UUID.fromString("00000000-0000-0000-0000-000000000000"),
                        discordUser, target.getUniqueId(), playerName, reason, System.currentTimeMillis());
                plugin.getDatabaseManager().saveReport(r);
                if (plugin.getDiscordBot() != null) plugin.getDiscordBot().logReport(r);
                event.replyEmbeds(EmbedBuilder.buildReportEmbed(r,
                        plugin.getConfig().getString("server.name", "MyServer"))).setEphemeral(true).queue();
            }
        }
    }

    /**
     * Null members never pass. With a configured role id, a member passes only by holding that
     * exact role; otherwise the admin check decides.
     */
    private boolean hasStaffRole(Member member) {
        if (member == null) return false;
        // For example, with the id left at "YOUR_STAFF_ROLE_ID_HERE", a member with Manage Server
        // passes but one with only a moderator role does not.
        if (staffRoleId.isEmpty() || staffRoleId.equals("YOUR_STAFF_ROLE_ID_HERE")) return hasAdminRole(member);
        return member.getRoles().stream().anyMatch(r -> r.getId().equals(staffRoleId));
    }

    /**
     * Either Administrator or Manage Server is enough; null members always fail.
     */
    private boolean hasAdminRole(Member member) {
        if (member == null) return false;
        return member.hasPermission(Permission.ADMINISTRATOR)
                || member.hasPermission(Permission.MANAGE_SERVER);
    }

    /**
     * The debug flag is read on every call, so log output follows the current config without any
     * cached state.
     */
    private void debug(String message) {
        if (plugin.getConfig().getBoolean("debug", false)) {
            plugin.getLogger().info("[Debug] " + message);
        }
    }
}
