/*
 * Shared handler for the history commands that take a single name. Each subclass fixes the menu
 * page and usage text through the constructor and may override beforeOpen to record something.
 * onCommand checks for a player sender, the helper permission and exactly one argument. It then
 * resolves the name to an OfflinePlayer, runs beforeOpen and asks the GUI manager to open the
 * history on the fixed page.
 */
package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.gui.HistoryGUI;

import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Opens a named player's history menu on one page. /history, /warnings, /notes, /suspensions and
 * /alts differ only in the page and in what they record first.
 */
abstract class HistoryPageCommand implements CommandExecutor, TabCompleter {

    protected final QuareTo plugin;
    private final HistoryGUI.HistoryPage page;
    private final String usage;

    HistoryPageCommand(QuareTo plugin, HistoryGUI.HistoryPage page, String usage) {
        this.plugin = plugin;
        this.page = page;
        this.usage = usage;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player staff)) {
            sender.sendMessage("Not supported from console.");
            return true;
        }

        if (!staff.hasPermission("quareto.helper")) {
            staff.sendMessage(plugin.getConfigManager().getMessage("no-permission"));
            return true;
        }

        // Exactly one argument is accepted: extra words are refused rather than ignored, and the
        // usage shown is the subclass's own text.
        if (args.length != 1) {
            staff.sendMessage(plugin.getConfigManager().getMessage("invalid-usage", Map.of("usage", usage)));
            return true;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // beforeOpen runs only after every check has passed, so a refused command records nothing.
        beforeOpen(staff, target);
        plugin.getGuiManager().openHistory(staff, target, page);
        return true;
    }

    /**
     * Runs before the menu opens; nothing by default.
     */
    protected void beforeOpen(Player staff, OfflinePlayer target) {
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        return PlayerNameCompleter.complete(args);
    }
}
