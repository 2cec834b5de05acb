package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.gui.HistoryGUI;
import com.quareto.models.StaffStats;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Opens a named player's history menu and counts the check in the sender's stats, as the punish
 * menu's HISTORY button does.
 */
public class HistoryCommand extends HistoryPageCommand {

    public HistoryCommand(QuareTo plugin) {
        super(plugin, HistoryGUI.HistoryPage.ACTIVE_PUNISHMENTS, "/history <player>");
    }

    @Override
    protected void beforeOpen(Player staff, OfflinePlayer target) {
        StaffStats stats = plugin.getStatsManager().getStats(staff.getUniqueId());
        stats.incrementHistoryChecks();
        plugin.getStatsManager().saveStats(stats);
    }
}
