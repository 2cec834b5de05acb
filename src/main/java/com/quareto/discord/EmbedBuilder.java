/*
 * Static factories that turn moderation events into JDA message embeds for the Discord log
 * channels. Each method creates a fresh JDA builder, sets a title and colour, adds inline and
 * full-width fields, then adds a timestamp and the shared footer before returning the built embed.
 * No method keeps state between calls. Most set a thumbnail from HEAD_URL with the player name
 * filled in. The class shares its simple name with JDA's builder, which is why the library type is
 * always written out in full.
 */
package com.quareto.discord;

import com.quareto.models.Punishment;
import com.quareto.models.Report;
import com.quareto.models.Suspension;
import com.quareto.models.Warning;

import java.time.Instant;

import net.dv8tion.jda.api.entities.MessageEmbed;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class EmbedBuilder {

    private static final String FOOTER = "QuareTo • Made by Sam Doe ❤️";
    /**
     * Format string whose single %s receives a player name, giving the thumbnail image address.
     */
    private static final String HEAD_URL = "https://mc-heads.net/avatar/%s/64";

    public static MessageEmbed buildPunishmentEmbed(Punishment p, String title, int color, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle(title);
        eb.setColor(color);
        eb.setThumbnail(String.format(HEAD_URL, p.getPlayerName()));
        eb.addField("👤 Player", p.getPlayerName(), true);
        // The UUID and ID fields are wrapped in backticks so Discord shows them as inline code.
        eb.addField("🆔 UUID", "`" + p.getPlayerUUID() + "`", false);
        eb.addField("👮 Staff", p.getStaffName(), true);
        eb.addField("📋 Reason", p.getReason(), false);
        // Kicks get no duration fields. A permanent punishment shows Duration as Permanent with no
        // Expires field, while a timed one, such as a temporary mute, shows both its formatted
        // duration and its expiry.
        if (p.getType() != Punishment.Type.KICK) {
            String duration = p.isPermanent() ? "Permanent" : p.getFormattedDuration();
            eb.addField("⏳ Duration", duration, true);
            if (!p.isPermanent()) {
                eb.addField("📅 Expires", p.getFormattedExpiry(), true);
            }
        }
        eb.addField("🔑 ID", "`" + p.getId() + "`", true);
        // Source is the enum constant's name, so it appears in the embed exactly as the constant
        // is declared.
        eb.addField("📡 Source", p.getSource().name(), true);
        eb.addField("🌐 Server", serverName, true);
        // The timestamp is the issue time in epoch milliseconds, not the moment the embed is
        // built.
        eb.setTimestamp(Instant.ofEpochMilli(p.getIssuedAt()));
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildUnpunishEmbed(String title, String playerName, String playerUUID,
                                                   String staffName, String originalReason, int color, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle(title);
        eb.setColor(color);
        eb.setThumbnail(String.format(HEAD_URL, playerName));
        eb.addField("👤 Player", playerName, true);
        eb.addField("👮 Staff", staffName, true);
        eb.addField("📋 Original Reason", originalReason, false);
        eb.addField("🌐 Server", serverName, true);
        // Stamped with the current time, since the lifting happens now and not at the original
        // issue time.
        eb.setTimestamp(Instant.now());
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildSuspensionEmbed(Suspension suspension, String title, int color,
                                                    String status, String ip, String rank, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle(title);
        eb.setColor(color);
        eb.setThumbnail(String.format(HEAD_URL, suspension.getPlayerName()));
        eb.addField("Player", suspension.getPlayerName(), true);
        eb.addField("Status", status, true);
        eb.addField("UUID", "`" + suspension.getPlayerUUID() + "`", false);
        // A null or blank IP shows as Unknown and a null or blank rank as Staff, so a failed
        // lookup still renders a readable value.
        eb.addField("IP", ip != null && !ip.isBlank() ? ip : "Unknown", true);
        eb.addField("Staff", suspension.getStaffName(), true);
        eb.addField("Rank", rank != null && !rank.isBlank() ? rank : "Staff", true);
        eb.addField("Reason", suspension.getReason(), false);
        eb.addField("Duration", suspension.getFormattedDuration(), true);
        eb.addField("Expires", suspension.getFormattedExpiry(), true);
        eb.addField("Server Name", serverName, true);
        // Uses the suspension's issue time for both suspend and unsuspend embeds.
        eb.setTimestamp(Instant.ofEpochMilli(suspension.getIssuedAt()));
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildAltEmbed(String title, String playerName, String uuid, String ip,
                                             String knownAccounts, String staff, String rank, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle(title);
        eb.setColor(0x3498DB);
        eb.setThumbnail(String.format(HEAD_URL, playerName));
        eb.addField("Player", playerName, true);
        eb.addField("Status", "ALT DETECTION", true);
        // The UUID is wrapped in backticks only when present. These fallbacks are what let a
        // lookup pass empty UUID and IP values.
        eb.addField("UUID", uuid != null && !uuid.isBlank() ? "`" + uuid + "`" : "Unknown", false);
        eb.addField("IP", ip != null && !ip.isBlank() ? ip : "Unknown", true);
        eb.addField("Staff", staff != null && !staff.isBlank() ? staff : "System", true);
        eb.addField("Rank", rank != null && !rank.isBlank() ? rank : "System", true);
        // Reason and Duration are fixed text here, since the inputs carry neither value.
        eb.addField("Reason", "Shared IP account investigation", false);
        eb.addField("Duration", "N/A", true);
        // A null or blank account list shows as None.
        eb.addField("Known Accounts", knownAccounts != null && !knownAccounts.isBlank() ? knownAccounts : "None", false);
        eb.addField("Server Name", serverName, true);
        eb.setTimestamp(Instant.now());
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildWarnEmbed(Warning w, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle("⚠️ Player Warned");
        eb.setColor(0xF1C40F);
        eb.setThumbnail(String.format(HEAD_URL, w.getPlayerName()));
        eb.addField("👤 Player", w.getPlayerName(), true);
        eb.addField("👮 Staff", w.getStaffName(), true);
        eb.addField("📋 Reason", w.getReason(), false);
        eb.addField("🔑 ID", "`" + w.getId() + "`", true);
        eb.addField("📡 Source", w.getSource().name(), true);
        eb.addField("🌐 Server", serverName, true);
        // Uses the warning's issue time in epoch milliseconds.
        eb.setTimestamp(Instant.ofEpochMilli(w.getIssuedAt()));
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildReportEmbed(Report r, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle("📋 New Report");
        eb.setColor(0xF39C12);
        // The thumbnail shows the reported player, not the reporter.
        eb.setThumbnail(String.format(HEAD_URL, r.getReportedName()));
        eb.addField("📢 Reporter", r.getReporterName(), true);
        eb.addField("🎯 Reported", r.getReportedName(), true);
        eb.addField("📋 Reason", r.getReason(), false);
        eb.addField("🔑 Report ID", "`" + r.getId() + "`", true);
        eb.addField("🌐 Server", serverName, true);
        // Uses the report's creation time.
        eb.setTimestamp(Instant.ofEpochMilli(r.getCreatedAt()));
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildSosEmbed(String playerName, String world, int x, int y, int z, String message, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle("🆘 SOS ALERT");
        eb.setColor(0xFF0000);
        eb.setThumbnail(String.format(HEAD_URL, playerName));
        eb.addField("👤 Player", playerName, true);
        eb.addField("🌍 World", world, true);
        // Coordinates are joined with commas, so 10, 64 and -20 show as "10, 64, -20".
        eb.addField("📍 Location", x + ", " + y + ", " + z, true);
        eb.addField("💬 Message", message, false);
        eb.addField("🌐 Server", serverName, true);
        eb.setTimestamp(Instant.now());
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildAutoModEmbed(String playerName, String violationType, String reason, String action, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle("🤖 AutoMod Action");
        eb.setColor(0xFF4444);
        eb.setThumbnail(String.format(HEAD_URL, playerName));
        eb.addField("👤 Player", playerName, true);
        eb.addField("⚡ Violation", violationType, true);
        eb.addField("📋 Reason", reason, false);
        // The action is upper-cased, so "mute" shows as "MUTE".
        eb.addField("🔨 Action", action.toUpperCase(), true);
        eb.addField("🌐 Server", serverName, true);
        eb.setTimestamp(Instant.now());
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildStaffChatEmbed(String playerName, String rank, String message, String serverName) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle("💬 Staff Chat");
        eb.setColor(0x8B00FF);
        // The rank may carry & colour codes. Reading it as legacy ampersand text and writing it
        // back as plain text strips them, so "&c&lAdmin" shows as "[Admin]". This embed sets no
        // thumbnail.
        eb.addField("👤 Staff", playerName + " [" + PlainTextComponentSerializer.plainText()
            .serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(rank)) + "]", true);
        eb.addField("💬 Message", message, false);
        eb.addField("🌐 Server", serverName, true);
        eb.setTimestamp(Instant.now());
        eb.setFooter(FOOTER);
        return eb.build();
    }

    /**
     * Puts its text in the description instead of fields and sets no thumbnail. The staff list and
     * error embeds are built on it.
     */
    public static MessageEmbed buildInfoEmbed(String title, String description, int color) {
        net.dv8tion.jda.api.EmbedBuilder eb = new net.dv8tion.jda.api.EmbedBuilder();
        eb.setTitle(title);
        eb.setDescription(description);
        eb.setColor(color);
        eb.setTimestamp(Instant.now());
        eb.setFooter(FOOTER);
        return eb.build();
    }

    public static MessageEmbed buildErrorEmbed(String title, String description) {
        // Errors reuse the info layout, adding a ❌ prefix to the title and using a fixed colour.
        return buildInfoEmbed("❌ " + title, description, 0xE74C3C);
    }
}
