// Stand-in for the Paper API (not the real server): a player connecting, who is refused when a
// handler disallows the login.
package org.bukkit.event.player;

import java.net.InetAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {

    public enum Result { ALLOWED, KICK_BANNED, KICK_OTHER }

    private final InetAddress address;
    private Result result = Result.ALLOWED;
    private Component message = Component.empty();

    public PlayerLoginEvent(Player player, InetAddress address) {
        super(player);
        this.address = address;
    }

    public InetAddress getAddress() { return address; }
    public Result getResult() { return result; }
    public Component kickMessage() { return message; }

    public void disallow(Result result, Component message) {
        this.result = result;
        this.message = message;
    }
}
