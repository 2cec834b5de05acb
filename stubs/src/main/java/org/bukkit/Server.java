// Stand-in for the Paper API (not the real server): online players, plug-ins, commands and the
// console, all in memory. What players and the console receive is printed to one stream.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final PrintStream out;
    private final Map<UUID, Player> online = new ConcurrentHashMap<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console;

    public Server(PrintStream out) {
        this.out = out;
        this.console = new ConsoleCommandSender(this);
    }

    public String getName() { return "Paper"; }

    public String getVersion() { return "stand-in (MC: 1.20.6)"; }

    /**
     * Fixed at false here; Paper reports its configured online-mode setting.
     */
    public boolean getOnlineMode() { return false; }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    /**
     * A snapshot, so a player kicked while a caller walks the list does not disturb it.
     */
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(online.values()); }

    public Player getPlayer(UUID uuid) { return online.get(uuid); }

    /**
     * Only an exact, case-insensitive name match is found here; Paper falls back to the online
     * player whose name best starts with the given text.
     */
    public Player getPlayer(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player player = getPlayer(uuid);
        return player != null ? player : new Offline(uuid, knownNames.get(uuid));
    }

    /**
     * Offline-mode UUIDs, as a server without online mode gives them.
     */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        if (player != null) return player;
        UUID uuid = offlineUuid(name);
        knownNames.putIfAbsent(uuid, name);
        return new Offline(uuid, knownNames.get(uuid));
    }

    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    // ---- The host's side ----

    public void print(String line) { out.println(line); }

    public void addPlayer(Player player) {
        knownNames.put(player.getUniqueId(), player.getName());
        online.put(player.getUniqueId(), player);
    }

    public void removePlayer(Player player) { online.remove(player.getUniqueId()); }

    /**
     * Runs "name arg arg" as the sender would type it after the slash.
     */
    public void dispatchCommand(CommandSender sender, String line) {
        String[] parts = line.trim().split("\\s+");
        String label = parts[0].toLowerCase();
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin instanceof JavaPlugin javaPlugin ? javaPlugin.getCommand(label) : null;
            if (command == null || !plugin.isEnabled()) continue;
            try {
                command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
            } catch (Throwable t) {
                plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", t);
                sender.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    private static final class Offline implements OfflinePlayer {
        private final UUID uuid;
        private final String name;

        Offline(UUID uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        @Override public UUID getUniqueId() { return uuid; }
        @Override public String getName() { return name; }
        @Override public Player getPlayer() { return null; }
        @Override public boolean isOnline() { return false; }
    }
}
