// Stand-in for the Paper server (not the real one): loads a plug-in jar the way a server does,
// then takes console lines from standard input until "stop" or the end of input:
//   join <name> [ip] [perm,perm,...|op]   <name> /<command> [args]   <name> <chat text>
//   click <name> <slot> [left|right|shift|double]                    menu <name>
//   papi <name> <text>   console /<command> [args]   quit <name>   stop
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.papermc.paper.event.player.AsyncChatEvent;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Launcher {

    private final File directory;
    private final Server server;

    /**
     * A server in the given folder; plug-ins get their data folders under plugins/. PlaceholderAPI
     * is always present.
     */
    public Launcher(File directory, PrintStream out) {
        this.directory = directory;
        this.server = new Server(out);
        Bukkit.setServer(server);
        enable(new PlaceholderAPIPlugin(),
                new PluginDescriptionFile("PlaceholderAPI", "stand-in", PlaceholderAPIPlugin.class.getName()));
    }

    /**
     * Loads the plug-in whose plugin.yml the class loader holds, and enables it.
     */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader)
                .getDeclaredConstructor().newInstance();
        enable(plugin, description);
        server.getScheduler().runPending();
        return plugin;
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.init(server, description, new File(directory, "plugins/" + description.getName()));
        server.getPluginManager().addPlugin(plugin);
        plugin.setEnabled(true);
    }

    /**
     * Runs one console line, then the main-thread tasks it queued.
     */
    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words[1], words.length > 2 ? words[2] : "127.0.0.1",
                        words.length > 3 ? words[3] : "");
                case "click" -> click(online(words[1]), Integer.parseInt(words[2]), words.length > 3 ? words[3] : "left");
                case "menu" -> printMenu(online(words[1]));
                case "papi" -> server.print(PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(words[1]),
                        rest(line, 2)));
                case "console" -> server.dispatchCommand(server.getConsoleSender(), rest(line, 1).replaceFirst("^/", ""));
                case "quit" -> online(words[1]).quit();
                default -> {
                    Player player = online(words[0]);
                    String text = rest(line, 1);
                    if (text.startsWith("/")) {
                        server.dispatchCommand(player, text.substring(1));
                    } else {
                        chat(player, text);
                    }
                }
            }
        } catch (Exception e) {
            server.print("Cannot run '" + line.trim() + "': " + e.getMessage());
        }
        // Queued main-thread tasks run only here and after loading, not every tick as on a server,
        // so a task queued by the async timer waits for the next console line.
        server.getScheduler().runPending();
    }

    /**
     * Disables every plug-in, as a server does before it saves and drops its players.
     */
    public void stop() {
        // Plug-ins are disabled in the map's hash order, whereas a server disables them in reverse
        // load order.
        for (Plugin plugin : List.copyOf(server.getPluginManager().getPlugins())) {
            server.getPluginManager().disablePlugin(plugin);
        }
        server.getScheduler().shutdown();
    }

    public Server getServer() { return server; }

    private void join(String name, String ip, String permissions) throws Exception {
        if (server.getPlayer(name) != null) throw new IllegalStateException(name + " is already online");
        InetAddress address = InetAddress.getByName(ip);
        boolean op = permissions.equals("op");
        Set<String> granted = op || permissions.isEmpty() ? Set.of() : withChildren(permissions.split(","));
        // The port is fixed at 25565, where a real player's address carries the client's own port.
        Player player = new Player(server, name, new InetSocketAddress(address, 25565), granted, op);
        // No pre-login event is fired before this one, unlike a server.
        PlayerLoginEvent login = new PlayerLoginEvent(player, address);
        server.getPluginManager().callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            server.print("[" + name + " refused] " + plain(login.kickMessage()).strip());
            return;
        }
        server.addPlayer(player);
        server.getPluginManager().callEvent(new PlayerJoinEvent(player));
    }

    /**
     * A granted node brings the children that plugin.yml gives it, and theirs in turn.
     */
    private Set<String> withChildren(String[] nodes) {
        Set<String> all = new HashSet<>();
        Deque<String> pending = new ArrayDeque<>(Arrays.asList(nodes));
        while (!pending.isEmpty()) {
            String node = pending.pop();
            if (!all.add(node)) continue;
            for (Plugin plugin : server.getPluginManager().getPlugins()) {
                plugin.getDescription().getChildren(node).forEach((child, value) -> {
                    if (Boolean.TRUE.equals(value)) pending.push(child);
                });
            }
        }
        return all;
    }

    /**
     * Chat is fired off the main thread, as Paper does; the line reaches everyone unless cancelled.
     */
    private void chat(Player player, String text) throws InterruptedException {
        AsyncChatEvent event = new AsyncChatEvent(player, Component.text(text));
        // The caller blocks until the handlers finish, unlike a server's chat thread.
        Thread thread = new Thread(() -> server.getPluginManager().callEvent(event), "Async Chat Thread");
        thread.start();
        thread.join();
        // Handler changes to the message or its viewers are ignored: the typed text reaches every
        // online player.
        if (!event.isCancelled()) {
            server.getOnlinePlayers().forEach(p -> p.sendMessage("<" + player.getName() + "> " + text));
        }
    }

    /**
     * A click that no listener cancels is carried out, and printed as "[<name> click] ACTION".
     */
    private void click(Player player, int slot, String kind) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalStateException(player.getName() + " has no menu open");
        InventoryAction action = switch (kind) {
            case "right" -> InventoryAction.PICKUP_HALF;
            case "shift" -> InventoryAction.MOVE_TO_OTHER_INVENTORY;
            case "double" -> InventoryAction.COLLECT_TO_CURSOR;
            default -> InventoryAction.PICKUP_ALL;
        };
        InventoryClickEvent event = new InventoryClickEvent(view, slot, action);
        server.getPluginManager().callEvent(event);
        // An uncancelled click is only printed; no item moves as it would on a server.
        if (!event.isCancelled()) server.print("[" + player.getName() + " click] " + action);
    }

    /**
     * The title, then one line per named item: "slot: name | lore; lore".
     */
    private void printMenu(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) throw new IllegalStateException(player.getName() + " has no menu open");
        Inventory menu = view.getTopInventory();
        server.print(ChatColor.stripColor(view.getTitle()));
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item == null || ChatColor.stripColor(item.getItemMeta().getDisplayName()).isBlank()) continue;
            List<String> lore = item.getItemMeta().getLore();
            server.print(slot + ": " + ChatColor.stripColor(item.getItemMeta().getDisplayName())
                    + (lore == null ? "" : " | " + ChatColor.stripColor(String.join("; ", lore))));
        }
    }

    private Player online(String name) {
        Player player = server.getPlayer(name);
        if (player == null) throw new IllegalStateException(name + " is not online");
        return player;
    }

    /**
     * The line after its first n words.
     */
    private static String rest(String line, int n) {
        String[] parts = line.trim().split("\\s+", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public static void main(String[] args) throws Exception {
        File jar = new File(args.length > 0 ? args[0] : "target/QuareTo.jar");
        Launcher launcher = new Launcher(new File(args.length > 1 ? args[1] : "run"), System.out);
        launcher.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Launcher.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            launcher.run(line);
        }
        launcher.stop();
        System.exit(0);
    }
}
