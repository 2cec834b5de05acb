/*
 * Creates staff notes about players and reads them back, storing both through the database
 * manager.
 */
package com.quareto.managers;

import com.quareto.QuareTo;
import com.quareto.models.StaffNote;

import java.util.List;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public class NoteManager {

    private final QuareTo plugin;

    public NoteManager(QuareTo plugin) {
        this.plugin = plugin;
    }

    /**
     * The note is built with id 0 and the current time, and a target whose name the server does
     * not know is stored as "Unknown". The object handed to saveNote is the one returned.
     */
    public StaffNote addNote(Player staff, OfflinePlayer target, String content) {
        StaffNote note = new StaffNote(
                0,
                target.getUniqueId(),
                target.getName() != null ? target.getName() : "Unknown",
                staff.getUniqueId(),
                staff.getName(),
                content,
                System.currentTimeMillis()
        );
        plugin.getDatabaseManager().saveNote(note);
        return note;
    }

    public List<StaffNote> getNotes(UUID targetUUID) {
        return plugin.getDatabaseManager().getNotes(targetUUID);
    }
}
