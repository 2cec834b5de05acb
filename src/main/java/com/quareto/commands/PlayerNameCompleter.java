package com.quareto.commands;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Tab completion shared by the commands whose first argument is a player name.
 */
final class PlayerNameCompleter {

    private PlayerNameCompleter() {
    }

    /**
     * Suggests online player names by case-insensitive prefix for the first argument only.
     * Offline names are never suggested.
     */
    static List<String> complete(String[] args) {
        if (args.length == 1) {
            return Bukkit.getOnlinePlayers().stream()
                    .map(Player::getName)
                    .filter(n -> n.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }
        return List.of();
    }
}
