/*
 * Converts between duration text and millisecond counts, and formats epoch timestamps. Negative
 * durations mean permanent: parseDuration returns -1 for that case, and formatDuration and
 * isPermanent both treat any negative value the same way. The from* helpers produce the same
 * millisecond units that parseDuration returns.
 */
package com.quareto.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtil {

    /**
     * Uses the system default zone, so the same instant can render differently on servers in
     * different zones.
     */
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
            .withZone(ZoneId.systemDefault());

    /**
     * Parse duration string to milliseconds
     * Formats: 5m, 30m, 1h, 3h, 12h, 1d, 2d, 7d, 1w, 30d, permanent
     * Returns -1 for permanent
     */
    public static long parseDuration(String input) {
        // Null input is treated as permanent, not as zero.
        if (input == null) return -1;
        input = input.toLowerCase().trim();

        if (input.equals("permanent") || input.equals("perm") || input.equals("-1")) {
            return -1;
        }

        long ms = 0;
        StringBuilder numStr = new StringBuilder();

        // Digits accumulate until a unit letter applies them; for example, "1h30m" gives 3,600,000
        // + 1,800,000 = 5,400,000.
        for (char c : input.toCharArray()) {
            if (Character.isDigit(c)) {
                numStr.append(c);
            } else {
                // Letters with no pending number, such as spaces or a second letter, are skipped.
                if (numStr.isEmpty()) continue;
                // A digit run beyond the long range makes this throw NumberFormatException.
                long num = Long.parseLong(numStr.toString());
                numStr = new StringBuilder();

                // 'm' means minutes; other letters discard the pending number.
                switch (c) {
                    case 's' -> ms += num * 1000L;
                    case 'm' -> ms += num * 60_000L;
                    case 'h' -> ms += num * 3_600_000L;
                    case 'd' -> ms += num * 86_400_000L;
                    case 'w' -> ms += num * 604_800_000L;
                }
            }
        }
        // Trailing digits without a unit are dropped, so "30" returns 0.
        return ms;
    }

    /**
     * Format milliseconds to a readable duration string
     */
    public static String formatDuration(long ms) {
        if (ms < 0) return "Permanent";

        // Each unit keeps only its remainder; for example, 90,061,000 ms gives "1d 1h 1m 1s".
        long days = TimeUnit.MILLISECONDS.toDays(ms);
        long hours = TimeUnit.MILLISECONDS.toHours(ms) % 24;
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60;

        StringBuilder sb = new StringBuilder();
        if (days > 0) sb.append(days).append("d ");
        if (hours > 0) sb.append(hours).append("h ");
        if (minutes > 0) sb.append(minutes).append("m ");
        // Zero-valued units are omitted, but a zero total still yields "0s".
        if (seconds > 0 || sb.isEmpty()) sb.append(seconds).append("s");

        return sb.toString().trim();
    }

    /**
     * Format a timestamp to a readable date
     */
    public static String formatDate(long ms) {
        return DATE_FORMAT.format(Instant.ofEpochMilli(ms));
    }

    public static String formatDate(Date date) {
        return DATE_FORMAT.format(date.toInstant());
    }

    /**
     * Check if a duration value means permanent
     */
    public static boolean isPermanent(long ms) {
        return ms < 0;
    }

    /**
     * Get duration from minutes
     */
    public static long fromMinutes(int minutes) {
        // The long literal widens the int before multiplying, so large inputs do not overflow int
        // arithmetic.
        return minutes * 60_000L;
    }

    /**
     * Get duration from hours
     */
    public static long fromHours(int hours) {
        return hours * 3_600_000L;
    }

    /**
     * Get duration from days
     */
    public static long fromDays(int days) {
        return days * 86_400_000L;
    }
}
