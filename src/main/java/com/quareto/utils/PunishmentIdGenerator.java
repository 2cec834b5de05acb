package com.quareto.utils;

import com.quareto.QuareTo;

import java.util.concurrent.atomic.AtomicInteger;

public class PunishmentIdGenerator {

    /**
     * The counter lives only in memory and restarts at 1000 whenever the class is loaded.
     */
    private static final AtomicInteger counter = new AtomicInteger(1000);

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
