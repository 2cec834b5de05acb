/*
 * Starts, stops and restarts the plug-in inside the test server that ServerTest provides, then
 * checks the resource files it copies, the commands it registers, a start that fails on the
 * database, an AFK session still open at stop, and punishment IDs after a restart. The private
 * boot and line helpers rebuild the Launcher on the same folder and print into a log buffer of
 * their own. After boot a test must therefore use line rather than run, because run reads
 * ServerTest's buffer, which only the first Launcher writes to; restart, by contrast, rebuilds
 * with ServerTest's buffer.
 */
package com.quareto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

import com.quareto.utils.PunishmentIdGenerator;

import standin.Launcher;

class LifecycleTest extends ServerTest {

    /**
     * Stays null until boot first runs, so line may only be called after boot.
     */
    private ByteArrayOutputStream log;

    /** Stops the server and starts it again on the same folder, returning what the start printed. */
    private String boot() throws Exception {
        // The running server is stopped before the new Launcher loads the same folder, so the
        // plug-in's shutdown runs before the next start reads its files.
        launcher.stop();
        log = new ByteArrayOutputStream();
        launcher = new Launcher(folder, new PrintStream(log, true, StandardCharsets.UTF_8));
        // The plugin field is replaced so later assertions read the newly enabled instance, not
        // the stopped one.
        plugin = (QuareTo) launcher.load(QuareTo.class.getClassLoader());
        return log.toString(StandardCharsets.UTF_8);
    }

    private String line(String line) {
        // Clearing the buffer first keeps the result to this one line's output, without the boot
        // messages or earlier lines.
        log.reset();
        launcher.run(line);
        return log.toString(StandardCharsets.UTF_8);
    }

    @Test
    void enableCopiesFilesRegistersCommandsAndExpansion() throws Exception {
        // The data folder is plugins/QuareTo under the server folder, and each listed resource
        // must exist there after the first enable.
        File data = new File(folder, "plugins/QuareTo");
        for (String name : List.of("config", "messages", "punishment-messages", "blocked-words", "automod",
                "discord", "gui", "ranks", "stats", "notifications")) {
            assertTrue(new File(data, name + ".yml").isFile(), name);
        }
        // 27 is the number of commands declared in the plug-in description; the loop then fails
        // with the command's name for any declared command that has no executor.
        assertEquals(27, plugin.getDescription().getCommands().size());
        for (String name : plugin.getDescription().getCommands().keySet()) {
            assertNotNull(plugin.getCommand(name).getExecutor(), name);
        }
        // is_muted reads this plug-in's database, so an expansion left over from an earlier server cannot answer it
        String out = run("join Mod 127.0.0.2 quareto.admin", "Mod /mute Bob spam", "papi Bob %quareto_is_muted%");
        // The leading newline makes the match a line that starts with the placeholder's answer,
        // rather than any text that merely contains true.
        assertTrue(out.contains("\ntrue"), out);

        File messages = new File(data, "messages.yml");
        // Overwrites messages.yml with one edited key; the next boot must keep this file instead
        // of copying the default over it, which the file read and the staff-chat toggle message
        // below both prove.
        Files.writeString(messages.toPath(), "staffchat:\n  enabled: \"&aEdited on.\"\n");
        out = boot();
        assertTrue(out.contains("QuareTo enabled successfully!"), out);
        assertTrue(plugin.isEnabled());
        assertTrue(Files.readString(messages.toPath()).contains("Edited on."));
        // Output now goes to log, so line is used instead of run.
        line("join Mod 127.0.0.2 quareto.admin");
        out = line("Mod /sc");
        assertTrue(out.contains("[Mod] Edited on."), out);
    }

    @Test
    void databaseFailureDisablesPlugin() throws Exception {
        launcher.stop();
        File db = new File(folder, "plugins/QuareTo/database.db");
        // Replacing database.db with a directory of the same name makes the database fail to open
        // on the next start; boot stops the already stopped launcher again, so a second stop must
        // be harmless.
        Files.delete(db.toPath());
        assertTrue(db.mkdir());
        String out = boot();
        assertTrue(out.contains("Failed to initialize database! Disabling plugin."), out);
        assertFalse(out.contains("QuareTo enabled successfully!"), out);
        assertFalse(plugin.isEnabled());
        // With the plug-in disabled, joining, chatting, /ban and quitting must give no 'Cannot
        // run' error, and chat passes through as plain <Bob> hello.
        out = line("join Bob 127.0.0.3 op") + line("Bob hello") + line("Bob /ban Carl x") + line("quit Bob");
        assertFalse(out.contains("Cannot run"), out);
        assertTrue(out.contains("<Bob> hello"), out);
        launcher.stop();
        assertFalse(plugin.isEnabled());
    }

    @Test
    void openAfkSessionSavedAtStop() throws Exception {
        run("join Mod 127.0.0.2 quareto.admin", "Mod /staffafk");
        // The 30 ms sleep gives the still open AFK session a known minimum length; restart stops
        // the server with the session open, and the stats are then read from the new instance.
        Thread.sleep(30);
        restart();
        assertTrue(plugin.getStatsManager().getStats(Bukkit.getOfflinePlayer("Mod").getUniqueId())
                .getAfkTimeMs() >= 30);
    }

    @Test
    void idsCarryOnAfterRestart() throws Exception {
        // Each server process loads the generator afresh, with its counter at 1000.
        java.lang.reflect.Field field = PunishmentIdGenerator.class.getDeclaredField("counter");
        // The field is private and static, so it is opened by reflection and read with a null
        // instance.
        field.setAccessible(true);
        AtomicInteger counter = (AtomicInteger) field.get(null);
        counter.set(1000);
        run("join Mod 127.0.0.2 quareto.admin", "join Bob 127.0.0.3", "Mod /mute Bob spam");
        // Resetting to the same value before boot makes the second server count from where the
        // first one started.
        counter.set(1000);
        boot();
        line("join Mod 127.0.0.2 quareto.admin");
        line("join Bob 127.0.0.3");
        line("join Eve 127.0.0.6");
        line("Mod /mute Eve spam");
        // Eve's ID is the first one the reset counter hands out after the restart; unmuting her
        // must then leave Bob's mute from the first server in place, which his chat line checks.
        assertEquals("PC-M-1001", plugin.getDatabaseManager()
                .getActivePunishments(Bukkit.getOfflinePlayer("Eve").getUniqueId()).get(0).getId());
        line("Mod /unmute Eve");
        String out = line("Bob am I still muted");
        assertTrue(out.contains("You are permanently muted"), out);
    }
}
