package com.quareto.utils;

import com.quareto.QuareTo;

import java.util.concurrent.atomic.AtomicInteger;

public class PunishmentIdGenerator {

    /**
     * Starts at 1000; once the database is open, continueAfter moves it past the numbers already stored.
     */
    private static final AtomicInteger counter = new AtomicInteger(1000);

    /**
     * Moves the counter forward so that the next ID's number is above the given one; never moves it back.
     */
    public static void continueAfter(int number) {
        counter.accumulateAndGet(number + 1, Math::max);
    }

    public static String generate(String type) {
        String prefix = QuareTo.getInstance().getConfig().getString("punishment-id-prefix", "PC");
        // Only the first letter of the type is used, e.g. "BAN" with prefix PC gives "PC-B-1000".
        return prefix + "-" + type.toUpperCase().charAt(0) + "-" + counter.getAndIncrement();
    }

    public static String generateBan() { return generate("BAN"); }
    public static String generateMute() { return generate("MUTE"); }
    public static String generateWarn() { return generate("WARN"); }
    public static String generateKick() { return generate("KICK"); }
    public static String generateReport() { return generate("RPT"); }
}
