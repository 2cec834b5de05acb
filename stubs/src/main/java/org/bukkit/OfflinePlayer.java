// Stand-in for the Paper API (not the real server): a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    UUID getUniqueId();

    /**
     * Null for a player this server has never seen by name.
     */
    String getName();

    Player getPlayer();

    boolean isOnline();
}
