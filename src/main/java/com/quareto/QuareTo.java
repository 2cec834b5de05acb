/*
 * Bukkit plugin entry point that builds every shared service once and hands them to the rest of
 * the plugin. onEnable runs a fixed sequence: copy missing default resource files, load
 * configuration, open the database and seed the ID generator from it, construct the managers, then
 * register listeners and commands, the optional PlaceholderAPI expansion, the bot and bStats
 * metrics. The static instance plus one getter per service is how other classes reach this shared
 * state. onDisable works in the opposite direction, stopping the bot and saving AFK time before
 * the database closes.
 */
package com.quareto;

import com.quareto.commands.AltsCommand;
import com.quareto.commands.BanCommand;
import com.quareto.commands.HistoryCommand;
import com.quareto.commands.KickCommand;
import com.quareto.commands.MuteCommand;
import com.quareto.commands.NoteCommand;
import com.quareto.commands.NotesCommand;
import com.quareto.commands.PunishCommand;
import com.quareto.commands.ReloadCommand;
import com.quareto.commands.ReportCommand;
import com.quareto.commands.ReportsCommand;
import com.quareto.commands.SosCommand;
import com.quareto.commands.StaffAfkCommand;
import com.quareto.commands.StaffChatCommand;
import com.quareto.commands.StaffListCommand;
import com.quareto.commands.StaffStatsCommand;
import com.quareto.commands.SuspendCommand;
import com.quareto.commands.SuspensionsCommand;
import com.quareto.commands.TempBanCommand;
import com.quareto.commands.TempMuteCommand;
import com.quareto.commands.UnbanCommand;
import com.quareto.commands.UnmuteCommand;
import com.quareto.commands.UnsuspendCommand;
import com.quareto.commands.WarnCommand;
import com.quareto.commands.WarningsCommand;
import com.quareto.discord.DiscordBot;
import com.quareto.gui.GUIManager;
import com.quareto.listeners.AutoModListener;
import com.quareto.listeners.ChatListener;
import com.quareto.listeners.ConnectionListener;
import com.quareto.managers.AltManager;
import com.quareto.managers.AutoModManager;
import com.quareto.managers.DatabaseManager;
import com.quareto.managers.NoteManager;
import com.quareto.managers.PlayerStatusManager;
import com.quareto.managers.PunishmentManager;
import com.quareto.managers.RankManager;
import com.quareto.managers.ReportManager;
import com.quareto.managers.StaffManager;
import com.quareto.managers.StatsManager;
import com.quareto.managers.SuspensionManager;
import com.quareto.placeholders.QuareToExpansion;
import com.quareto.utils.ConfigManager;
import com.quareto.utils.PunishmentIdGenerator;

import java.io.File;

import org.bstats.bukkit.Metrics;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.java.JavaPlugin;

public class QuareTo extends JavaPlugin {

    // bStats plugin id
    private static final int BSTATS_PLUGIN_ID = 0;

    /**
     * Assigned at the very start of onEnable and never cleared here, so getInstance returns null
     * only before the first enable.
     */
    private static QuareTo instance;

    private ConfigManager configManager;
    private DatabaseManager databaseManager;
    /**
     * These manager fields stay null when onEnable returns early after a failed database start,
     * which is why onDisable null-checks what it touches.
     */
    private PunishmentManager punishmentManager;
    private StaffManager staffManager;
    private AutoModManager autoModManager;
    private ReportManager reportManager;
    private NoteManager noteManager;
    private StatsManager statsManager;
    private RankManager rankManager;
    private SuspensionManager suspensionManager;
    private AltManager altManager;
    private PlayerStatusManager playerStatusManager;
    /**
     * Null unless discord.enabled is true, so every caller must null-check getDiscordBot, as the
     * SOS and AFK commands do.
     */
    private DiscordBot discordBot;
    private GUIManager guiManager;

    @Override
    public void onEnable() {
        // Set first so getInstance already returns this plugin for any code run during the rest of
        // onEnable, manager constructors included.
        instance = this;

        getLogger().info("======================================");
        getLogger().info("  QuareTo v" + getDescription().getVersion());
        getLogger().info("  Made by Nova <3");
        getLogger().info("======================================");

        // saveDefaultConfig and saveResourceIfNotExists write only files absent from the data
        // folder, so edited copies survive restarts; they run before ConfigManager.loadAll, so on
        // a first start the bundled defaults are on disk when it loads.
        saveDefaultConfig();
        saveResourceIfNotExists("messages.yml");
        saveResourceIfNotExists("punishment-messages.yml");
        saveResourceIfNotExists("blocked-words.yml");
        saveResourceIfNotExists("automod.yml");
        saveResourceIfNotExists("discord.yml");
        saveResourceIfNotExists("gui.yml");
        saveResourceIfNotExists("ranks.yml");
        saveResourceIfNotExists("stats.yml");
        saveResourceIfNotExists("notifications.yml");

        configManager = new ConfigManager(this);
        configManager.loadAll();

        databaseManager = new DatabaseManager(this);
        // A false result ends enabling here: the plugin disables itself and returns, so no
        // manager, listener or command is created and their getters return null.
        if (!databaseManager.initialize()) {
            getLogger().severe("Failed to initialize database! Disabling plugin.");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // New IDs carry on after those already stored, so one ID names one record across restarts.
        PunishmentIdGenerator.continueAfter(databaseManager.getHighestRecordNumber());

        // Every manager is built before any listener or command is registered, so no event or
        // command can arrive while one of them is still null.
        rankManager = new RankManager(this);
        punishmentManager = new PunishmentManager(this);
        staffManager = new StaffManager(this);
        autoModManager = new AutoModManager(this);
        reportManager = new ReportManager(this);
        noteManager = new NoteManager(this);
        statsManager = new StatsManager(this);
        suspensionManager = new SuspensionManager(this);
        altManager = new AltManager(this);
        playerStatusManager = new PlayerStatusManager(this);
        guiManager = new GUIManager(this);

        getServer().getPluginManager().registerEvents(new ConnectionListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new AutoModListener(this), this);

        registerCommands();

        // The expansion is created and registered only when a plugin named PlaceholderAPI is
        // loaded; otherwise the step is skipped without error.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new QuareToExpansion(this).register();
            getLogger().info("Hooked into PlaceholderAPI.");
        }

        // discord.enabled defaults to false when the key is absent, leaving discordBot null.
        if (getConfig().getBoolean("discord.enabled", false)) {
            discordBot = new DiscordBot(this);
            discordBot.start();
        } else {
            getLogger().info("Discord integration is disabled. Enable it in config.yml.");
        }

        // metrics defaults to true when the key is absent, so bStats reporting runs unless turned
        // off; the Metrics object is not kept.
        if (getConfig().getBoolean("metrics", true)) {
            new Metrics(this, BSTATS_PLUGIN_ID);
            getLogger().info("bStats metrics enabled.");
        }

        getLogger().info("QuareTo enabled successfully!");
    }

    @Override
    public void onDisable() {
        // The bot stops first and the database closes last; the null checks cover a disabled bot
        // and an onEnable that returned early, when staffManager was never built but
        // databaseManager already exists and is still closed.
        if (discordBot != null) {
            discordBot.shutdown();
        }
        // AFK time is saved while the database is still open.
        if (staffManager != null) {
            staffManager.saveAfkTimes();
        }
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("QuareTo disabled.");
    }

    /**
     * Copies the bundled resource only when no file of that name exists yet; checking first also
     * skips the warning saveResource logs when told not to replace an existing file. A name
     * missing from the jar makes saveResource throw IllegalArgumentException, which propagates out
     * of onEnable.
     */
    private void saveResourceIfNotExists(String name) {
        if (!new File(getDataFolder(), name).exists()) {
            saveResource(name, false);
        }
    }

    /**
     * Binds each label declared in plugin.yml to a fresh executor; sc and safk get their own
     * instances, but StaffAfkCommand keeps AFK state in StaffManager, so both labels toggle the
     * same flag.
     */
    private void registerCommands() {
        registerCommand("punish", new PunishCommand(this));
        registerCommand("history", new HistoryCommand(this));
        registerCommand("ban", new BanCommand(this));
        registerCommand("tempban", new TempBanCommand(this));
        registerCommand("unban", new UnbanCommand(this));
        registerCommand("mute", new MuteCommand(this));
        registerCommand("tempmute", new TempMuteCommand(this));
        registerCommand("unmute", new UnmuteCommand(this));
        registerCommand("kick", new KickCommand(this));
        registerCommand("warn", new WarnCommand(this));
        registerCommand("warnings", new WarningsCommand(this));
        registerCommand("staffchat", new StaffChatCommand(this));
        registerCommand("sc", new StaffChatCommand(this));
        registerCommand("staffafk", new StaffAfkCommand(this));
        registerCommand("safk", new StaffAfkCommand(this));
        registerCommand("stafflist", new StaffListCommand(this));
        registerCommand("sos", new SosCommand(this));
        registerCommand("report", new ReportCommand(this));
        registerCommand("reports", new ReportsCommand(this));
        registerCommand("note", new NoteCommand(this));
        registerCommand("notes", new NotesCommand(this));
        registerCommand("staffstats", new StaffStatsCommand(this));
        registerCommand("alts", new AltsCommand(this));
        registerCommand("suspend", new SuspendCommand(this));
        registerCommand("unsuspend", new UnsuspendCommand(this));
        registerCommand("suspensions", new SuspensionsCommand(this));
        registerCommand("pcreload", new ReloadCommand(this));
    }

    /**
     * getCommand returns null for a name not declared in plugin.yml, so that case logs a warning
     * and the remaining commands still register. The tab completer is set only when the executor
     * also implements TabCompleter, as every executor shown here does.
     */
    private void registerCommand(String name, CommandExecutor executor) {
        PluginCommand cmd = getCommand(name);
        if (cmd != null) {
            cmd.setExecutor(executor);
            if (executor instanceof TabCompleter completer) {
                cmd.setTabCompleter(completer);
            }
        } else {
            getLogger().warning("Command '" + name + "' not found in plugin.yml.");
        }
    }

    public static QuareTo getInstance() { return instance; }

    public ConfigManager getConfigManager() { return configManager; }

    public DatabaseManager getDatabaseManager() { return databaseManager; }

    public PunishmentManager getPunishmentManager() { return punishmentManager; }

    public StaffManager getStaffManager() { return staffManager; }

    public AutoModManager getAutoModManager() { return autoModManager; }

    public ReportManager getReportManager() { return reportManager; }

    public NoteManager getNoteManager() { return noteManager; }

    public StatsManager getStatsManager() { return statsManager; }

    public RankManager getRankManager() { return rankManager; }

    public SuspensionManager getSuspensionManager() { return suspensionManager; }

    public AltManager getAltManager() { return altManager; }

    public PlayerStatusManager getPlayerStatusManager() { return playerStatusManager; }

    public DiscordBot getDiscordBot() { return discordBot; }

    public GUIManager getGuiManager() { return guiManager; }
}
