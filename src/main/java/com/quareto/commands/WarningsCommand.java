package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.gui.HistoryGUI;

/**
 * Opens a named player's history menu on the Warnings page.
 */
public class WarningsCommand extends HistoryPageCommand {

    public WarningsCommand(QuareTo plugin) {
        super(plugin, HistoryGUI.HistoryPage.WARNINGS, "/warnings <player>");
    }
}
