/*
 * Connects a JDA bot to Discord with the token from the plugin config and posts moderation events
 * from the Minecraft server as embeds into configured channels. start must run first: until it has
 * built the client, jda stays null and every log and send method returns without doing anything.
 * Each log method reads a channel id from config, resolves it through getChannel, asks
 * EmbedBuilder for the embed and queues the send. A repeating asynchronous Bukkit task cycles the
 * bot's presence through the configured activities, and shutdown cancels that task before closing
 * the connection.
 */
package com.quareto.discord;

import com.quareto.QuareTo;
import com.quareto.models.Punishment;
import com.quareto.models.Report;
import com.quareto.models.Suspension;
import com.quareto.models.Warning;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.OnlineStatus;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.MessageEmbed;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.utils.cache.CacheFlag;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class DiscordBot {
    private final QuareTo plugin;
    /**
     * Null until start builds the client. Every log method tests it first and does nothing while
     * it is null.
     */
    private JDA jda;
    /**
     * Counts rotation ticks. The status task reads it modulo the activity count to pick the next
     * activity.
     */
    private int statusIndex = 0;
    /**
     * Handle of the rotation timer, kept so shutdown can cancel it. It stays null when the token
     * is unset, startup fails or the activity list is empty.
     */
    private BukkitTask statusTask;

    public DiscordBot(QuareTo plugin) {
        this.plugin = plugin;
    }

    public void start() {
        String token = plugin.getConfig().getString("discord.token", "");
        // A blank token or the unchanged placeholder disables the integration. jda then stays
        // null, so all later calls skip silently.
        if (token.isEmpty() || token.equals("YOUR_BOT_TOKEN_HERE")) {
            plugin.getLogger().warning("Discord token not configured. Discord integration disabled.");
            return;
        }

        try {
            // The message intents let the registered listener receive message text. The voice,
            // emoji and sticker caches are turned off because nothing here reads them.
            jda = JDABuilder.createDefault(token)
                .enableIntents(GatewayIntent.GUILD_MESSAGES, GatewayIntent.MESSAGE_CONTENT)
                .disableCache(CacheFlag.VOICE_STATE, CacheFlag.EMOJI, CacheFlag.STICKER)
                .setStatus(OnlineStatus.ONLINE)
                .setActivity(Activity.playing("QuareTo Moderation"))
                .addEventListeners(new DiscordCommandListener(plugin))
                .build();

            // Blocks the calling thread until the gateway is ready, so the tag logged next and the
            // slash command registration below see a logged-in bot.
            jda.awaitReady();
            plugin.getLogger().info("Discord bot connected: " + jda.getSelfUser().getAsTag());

            // Register slash commands
            new SlashCommandRegistrar(plugin, jda).register();

            // Status rotation
            startStatusRotation();

        } catch (Exception e) {
            // jda is assigned before awaitReady, so it can already be non-null when this branch
            // runs. isConnected, not a null check, tells whether the gateway is up.
            plugin.getLogger().log(Level.SEVERE, "Failed to start Discord bot: " + e.getMessage(), e);
        }
    }

    public void shutdown() {
        // The timer is cancelled first because its task only checks jda for null. jda stays
        // assigned after shutdown, so a live timer would keep setting presence on a closed client.
        if (statusTask != null) statusTask.cancel();
        if (jda != null) {
            try {
                jda.shutdown();
                plugin.getLogger().info("Discord bot shut down.");
            } catch (Exception e) {
                plugin.getLogger().log(Level.WARNING, "Error shutting down Discord bot: " + e.getMessage());
            }
        }
    }

    private void startStatusRotation() {
        List<String[]> activities = buildActivityList();
        if (activities.isEmpty()) return;

        // Seconds become server ticks at 20 per second, so the default of 3 gives a period of 60
        // ticks.
        int intervalTicks = plugin.getConfigManager().getDiscord().getInt("status.interval-seconds", 3) * 20;

        // With zero delay, the first configured activity at once replaces the one set at build
        // time. The list is captured once, so edits to the config apply only when a new rotation
        // starts.
        statusTask = plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            if (jda == null) return;
            // With three activities the index runs 0, 1, 2, 3 and picks entries 0, 1, 2, 0.
            String[] act = activities.get(statusIndex % activities.size());
            // The type match is case sensitive. Only WATCHING and LISTENING are recognised, and
            // any other value, lowercase watching included, shows as playing.
            Activity activity = switch (act[0]) {
                case "WATCHING" -> Activity.watching(act[1]);
                case "LISTENING" -> Activity.listening(act[1]);
                default -> Activity.playing(act[1]);
            };
            jda.getPresence().setActivity(activity);
            statusIndex++;
        }, 0L, intervalTicks);
    }

    /**
     * Each config map becomes {type, text}. A missing type defaults to PLAYING, a missing text to
     * QuareTo. The returned list is unmodifiable.
     */
    private List<String[]> buildActivityList() {
        List<Map<?, ?>> list = plugin.getConfigManager().getDiscord().getMapList("status.activities");
        // A key that is present but holds null becomes the string "null" through String.valueOf,
        // not the default. A number such as 5 becomes "5".
        return list.stream().map(m -> new String[]{
            m.containsKey("type") ? String.valueOf(m.get("type")) : "PLAYING",
            m.containsKey("text") ? String.valueOf(m.get("text")) : "QuareTo"
        }).toList();
    }

    public void logPunishment(Punishment p) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.punishments", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        // This switch and the title switch below have no default branch, so adding a punishment
        // type means adding a case to both or the code stops compiling. MUTE and KICK use the same
        // colour value.
        int color = switch (p.getType()) {
            case BAN -> 0xE74C3C;
            case MUTE -> 0xE67E22;
            case WARN -> 0xF1C40F;
            case KICK -> 0xE67E22;
            case SUSPEND -> 0xF39C12;
        };

        String title = switch (p.getType()) {
            case BAN -> "🔨 Player Banned";
            case MUTE -> "🔇 Player Muted";
            case WARN -> "⚠️ Player Warned";
            case KICK -> "👢 Player Kicked";
            case SUSPEND -> "Player Suspended";
        };

        MessageEmbed embed = EmbedBuilder.buildPunishmentEmbed(p, title, color,
            plugin.getConfig().getString("server.name", "MyServer"));
        // Unlike the other log methods, this send passes a failure callback that logs the error
        // message.
        channel.sendMessageEmbeds(embed).queue(null, err ->
            plugin.getLogger().warning("Failed to send punishment embed: " + err.getMessage()));
    }

    public void logUnban(Player staff, OfflinePlayer target, Punishment ban) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.punishments", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        // An offline player the server has never seen can have a null name, which is shown as
        // Unknown. The reason shown is the one stored on the ban being lifted.
        MessageEmbed embed = EmbedBuilder.buildUnpunishEmbed("✅ Player Unbanned",
            target.getName() != null ? target.getName() : "Unknown",
            target.getUniqueId().toString(), staff.getName(),
            ban.getReason(), 0x2ECC71, plugin.getConfig().getString("server.name", "MyServer"));
        channel.sendMessageEmbeds(embed).queue();
    }

    public void logUnmute(Player staff, OfflinePlayer target, Punishment mute) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.punishments", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        MessageEmbed embed = EmbedBuilder.buildUnpunishEmbed("✅ Player Unmuted",
            target.getName() != null ? target.getName() : "Unknown",
            target.getUniqueId().toString(), staff.getName(),
            mute.getReason(), 0x2ECC71, plugin.getConfig().getString("server.name", "MyServer"));
        channel.sendMessageEmbeds(embed).queue();
    }

    public void logWarn(Warning w) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.punishments", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        MessageEmbed embed = EmbedBuilder.buildWarnEmbed(w, plugin.getConfig().getString("server.name", "MyServer"));
        channel.sendMessageEmbeds(embed).queue();
    }

    public void logReport(Report report) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.reports", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        MessageEmbed embed = EmbedBuilder.buildReportEmbed(report,
            plugin.getConfig().getString("server.name", "MyServer"));
        channel.sendMessageEmbeds(embed).queue();
    }

    public void logSos(String playerName, String world, int x, int y, int z, String message) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.sos", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        MessageEmbed embed = EmbedBuilder.buildSosEmbed(playerName, world, x, y, z, message,
            plugin.getConfig().getString("server.name", "MyServer"));
        // The role id is read from the Discord config first. It falls back to discord.sos-role-id
        // in the main config only when that key is absent.
        String roleId = plugin.getConfigManager().getDiscord().getString("sos-role-id",
            plugin.getConfig().getString("discord.sos-role-id", ""));
        // A missing, blank or placeholder role id sends the embed with no ping.
        if (roleId == null || roleId.isBlank() || roleId.equals("ROLE_ID_HERE")) {
            channel.sendMessageEmbeds(embed).queue();
            return;
        }

        // <@&id> is Discord's role mention syntax, so the message text pings that role above the
        // embed.
        channel.sendMessage("<@&" + roleId + ">").setEmbeds(embed).queue();
    }

    public void logSuspension(Suspension suspension, boolean unsuspend) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.punishments", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        // The suspended player's IP comes from the database. If it is null or blank, the embed
        // shows Unknown.
        String ip = plugin.getDatabaseManager().getPlayerIp(suspension.getPlayerUUID());
        String rank = "Staff";
        // The issuing staff member's rank is looked up only while they are online. Offline staff
        // appear with the generic Staff rank.
        Player staff = plugin.getServer().getPlayer(suspension.getStaffUUID());
        if (staff != null) {
            rank = plugin.getRankManager().getStaffRankRaw(staff);
        }

        // Unsuspensions reuse the same embed, changing only the title and the colour.
        MessageEmbed embed = EmbedBuilder.buildSuspensionEmbed(
            suspension,
            unsuspend ? "Player Unsuspended" : "Player Suspended",
            unsuspend ? 0x2ECC71 : 0xF39C12,
            plugin.getPlayerStatusManager().getDisplayStatus(suspension.getPlayerUUID()),
            ip,
            rank,
            plugin.getConfig().getString("server.name", "MyServer")
        );
        channel.sendMessageEmbeds(embed).queue();
    }

    public void logAltDetection(String playerName, String uuid, String ip, String knownAccounts) {
        if (jda == null) return;
        // Uses the general-log channel and falls back to the punishments channel only when the
        // general-log key is absent. If the key is present but holds the placeholder, nothing is
        // sent.
        String channelId = plugin.getConfig().getString("discord.channels.general-log",
            plugin.getConfig().getString("discord.channels.punishments", ""));
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        MessageEmbed embed = EmbedBuilder.buildAltEmbed(
            "Alt Detected",
            playerName,
            uuid,
            ip,
            knownAccounts,
            "System",
            "System",
            plugin.getConfig().getString("server.name", "MyServer")
        );
        channel.sendMessageEmbeds(embed).queue();
    }

    public void logAltLookup(String staffName, String targetName) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.general-log",
            plugin.getConfig().getString("discord.channels.punishments", ""));
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        // A lookup has no UUID or IP, so the empty strings render as Unknown. The staff name and
        // the Staff rank fill the fields that detection fills with System.
        MessageEmbed embed = EmbedBuilder.buildAltEmbed(
            "Alt Lookup",
            targetName,
            "",
            "",
            "Lookup requested",
            staffName,
            "Staff",
            plugin.getConfig().getString("server.name", "MyServer")
        );
        channel.sendMessageEmbeds(embed).queue();
    }

    public void logAutoMod(String playerName, String violationType, String reason, String action) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.automod", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        MessageEmbed embed = EmbedBuilder.buildAutoModEmbed(playerName, violationType, reason, action,
            plugin.getConfig().getString("server.name", "MyServer"));
        channel.sendMessageEmbeds(embed).queue();
    }

    public void sendStaffChat(String playerName, String rank, String message) {
        if (jda == null) return;
        String channelId = plugin.getConfig().getString("discord.channels.staff-chat", "");
        TextChannel channel = getChannel(channelId);
        if (channel == null) return;

        MessageEmbed embed = EmbedBuilder.buildStaffChatEmbed(playerName, rank, message,
            plugin.getConfig().getString("server.name", "MyServer"));
        channel.sendMessageEmbeds(embed).queue();
    }

    public void updateStaffList() {
        if (jda == null) return;
        TextChannel channel = getChannel(plugin.getConfig().getString("discord.channels.staff-list", ""));
        if (channel == null) return;

        // Each call posts a new message. No earlier list is edited.
        channel.sendMessageEmbeds(buildStaffListEmbed()).queue();
    }

    /**
     * The online staff with their raw rank and an AFK mark, as /stafflist replies and the
     * staff-list channel shows.
     */
    MessageEmbed buildStaffListEmbed() {
        // Example: PlayerA with rank Mod who is AFK, and PlayerB with rank Admin, give the lines
        // "• **PlayerA** [Mod] 💤 AFK" and "• **PlayerB** [Admin]" under the title "👮 Online Staff
        // (2)". Discord renders the asterisks as bold.
        List<Player> staff = plugin.getStaffManager().getOnlineStaff();
        if (staff.isEmpty()) {
            return EmbedBuilder.buildInfoEmbed("👮 Online Staff", "No staff members are currently online.", 0x3498DB);
        }
        StringBuilder sb = new StringBuilder();
        for (Player p : staff) {
            String rank = plugin.getRankManager().getStaffRankRaw(p);
            boolean afk = plugin.getStaffManager().isAfk(p.getUniqueId());
            sb.append("• **").append(p.getName()).append("** [").append(rank).append("]");
            if (afk) sb.append(" 💤 AFK");
            sb.append("\n");
        }
        return EmbedBuilder.buildInfoEmbed("👮 Online Staff (" + staff.size() + ")", sb.toString(), 0x3498DB);
    }

    TextChannel getChannel(String id) {
        // The placeholder id counts as unset. Any exception in the lookup, including one from a
        // non-numeric id or a null jda, is caught and yields null. An id JDA cannot find also
        // yields null, so callers just skip sending.
        if (id == null || id.isEmpty() || id.equals("CHANNEL_ID_HERE")) return null;
        try {
            return jda.getTextChannelById(id);
        } catch (Exception e) {
            return null;
        }
    }

    public JDA getJda() { return jda; }
    /**
     * True only while the gateway reports CONNECTED, so it is false during reconnects and after
     * shutdown.
     */
    public boolean isConnected() { return jda != null && jda.getStatus() == JDA.Status.CONNECTED; }
}
