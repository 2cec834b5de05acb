package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.gui.HistoryGUI;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Records an alt lookup and opens a named player's history menu on the Alternate Accounts page.
 */
public class AltsCommand extends HistoryPageCommand {

    public AltsCommand(QuareTo plugin) {
        super(plugin, HistoryGUI.HistoryPage.ALTS, "/alts <player>");
    }

    @Override
    protected void beforeOpen(Player staff, OfflinePlayer target) {
        plugin.getAltManager().recordLookup(staff, target);
    }
}
