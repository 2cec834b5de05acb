package com.quareto.commands;

import com.quareto.QuareTo;

/**
 * Bans a named player, who may be offline, for a duration such as 30m, 1d or 1h30m.
 */
public class TempBanCommand extends BanCommand {

    public TempBanCommand(QuareTo plugin) {
        super(plugin, true);
    }
}
