package com.quareto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/**
 * Enables QuareTo in the stand-in server, in a fresh server folder for each test, and runs console
 * lines against it as a user of the stand-in server types them.
 */
public abstract class ServerTest {

    @TempDir
    protected File folder;
    protected Launcher launcher;
    protected QuareTo plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() throws Exception {
        launcher = new Launcher(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        plugin = (QuareTo) launcher.load(QuareTo.class.getClassLoader());
    }

    @AfterEach
    void stopServer() {
        launcher.stop();
    }

    /**
     * Runs the lines and returns everything they printed.
     */
    protected String run(String... lines) {
        out.reset();
        for (String line : lines) {
            launcher.run(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * Stops the server and starts it again on the same folder.
     */
    protected void restart() throws Exception {
        stopServer();
        startServer();
    }
}
