package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.gui.HistoryGUI;

/**
 * Opens a named player's history menu on the Suspensions page.
 */
public class SuspensionsCommand extends HistoryPageCommand {

    public SuspensionsCommand(QuareTo plugin) {
        super(plugin, HistoryGUI.HistoryPage.SUSPENSIONS, "/suspensions <player>");
    }
}
