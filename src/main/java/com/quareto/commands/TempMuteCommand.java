package com.quareto.commands;

import com.quareto.QuareTo;

/**
 * Mutes a named player, who may be offline, for a duration such as 30m, 1d or 1h30m.
 */
public class TempMuteCommand extends MuteCommand {

    public TempMuteCommand(QuareTo plugin) {
        super(plugin, true);
    }
}
