package com.quareto.commands;

import com.quareto.QuareTo;
import com.quareto.gui.HistoryGUI;

/**
 * Opens a named player's history menu on the Notes page.
 */
public class NotesCommand extends HistoryPageCommand {

    public NotesCommand(QuareTo plugin) {
        super(plugin, HistoryGUI.HistoryPage.NOTES, "/notes <player>");
    }
}
