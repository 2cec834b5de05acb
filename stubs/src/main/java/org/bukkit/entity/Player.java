// Stand-in for the Paper API (not the real server): an online player. Messages, titles, sounds
// and kicks that the player receives are printed, colour codes stripped.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements CommandSender, OfflinePlayer, HumanEntity {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final InetSocketAddress address;
    private final Set<String> permissions;
    private final boolean op;
    /**
     * Every player stands at the same fixed spot, and the same Location object is returned on each
     * call, whereas Paper hands out a fresh copy.
     */
    private final Location location = new Location(new World("world"), 0.5, 64, 0.5);
    private InventoryView openView;

    /**
     * permissions holds every node the player has, children of granted nodes included.
     */
    public Player(Server server, String name, InetSocketAddress address, Set<String> permissions, boolean op) {
        this.server = server;
        this.name = name;
        this.uuid = Server.offlineUuid(name);
        this.address = address;
        this.permissions = permissions;
        this.op = op;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean isOnline() { return server.getPlayer(uuid) == this; }
    /**
     * An operator holds every node here; on Paper an operator still lacks nodes whose default is
     * false or not-op unless they are granted explicitly.
     */
    @Override public boolean hasPermission(String permission) { return op || permissions.contains(permission); }

    public InetSocketAddress getAddress() { return address; }
    public Location getLocation() { return location; }
    public World getWorld() { return location.getWorld(); }

    @Override
    public void sendMessage(String message) {
        server.print("[" + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(plain(message));
    }

    public void showTitle(Title title) {
        server.print("[" + name + " title] " + plain(title.title()) + " | " + plain(title.subtitle()));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound.name());
    }

    public void kick(Component reason) {
        if (!isOnline()) return;
        server.print("[" + name + " kicked] " + plain(reason).strip());
        quit();
    }

    /**
     * The player leaves: the quit event runs, then the player is no longer online.
     */
    public void quit() {
        openView = null;
        server.getPluginManager().callEvent(new PlayerQuitEvent(this));
        server.removePlayer(this);
    }

    /**
     * Opening a menu over another closes the old one first, as on a real server.
     */
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        openView = new InventoryView(this, inventory);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView view = openView;
        openView = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(view));
    }

    public InventoryView getOpenInventory() { return openView; }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
