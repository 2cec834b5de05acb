/*
 * Pins down duration parsing and formatting with worked inputs: how unit letters add up, which
 * spellings mean permanent (-1), what gets dropped, and how milliseconds print with zero units
 * left out.
 */
package com.quareto.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void parseDurationSumsUnitsAndKnowsPermanent() {
        assertEquals(5_400_000, TimeUtil.parseDuration("1h30m"));
        assertEquals(1_000 + 60_000 + 3_600_000 + 86_400_000 + 604_800_000L, TimeUtil.parseDuration("1s1m1h1d1w"));
        // Surrounding spaces and an upper-case unit are accepted: 30 days is 30 × 86,400,000 ms.
        assertEquals(2_592_000_000L, TimeUtil.parseDuration(" 30D "));
        assertEquals(-1, TimeUtil.parseDuration("permanent"));
        assertEquals(-1, TimeUtil.parseDuration("PERM"));
        assertEquals(-1, TimeUtil.parseDuration("-1"));
        assertEquals(-1, TimeUtil.parseDuration(null));
        // a bare number has no unit, and a number before an unknown letter is dropped
        assertEquals(0, TimeUtil.parseDuration("30"));
        assertEquals(0, TimeUtil.parseDuration("5x"));
        assertEquals(60_000, TimeUtil.parseDuration("5x1m"));
        // A minus before a unit is not taken as a sign, so this still gives five minutes, while a
        // bare "-1" means permanent.
        assertEquals(300_000, TimeUtil.parseDuration("-5m"));
    }

    @Test
    void formatDurationDropsZeroUnits() {
        assertEquals("0s", TimeUtil.formatDuration(0));
        // Sub-second remainders are dropped, so 999 ms prints as 0s.
        assertEquals("0s", TimeUtil.formatDuration(999));
        assertEquals("1h", TimeUtil.formatDuration(3_600_000));
        // 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000, one of each unit.
        assertEquals("1d 1h 1m 1s", TimeUtil.formatDuration(90_061_000));
        assertEquals("2d 5s", TimeUtil.formatDuration(172_805_000));
        assertEquals("Permanent", TimeUtil.formatDuration(-1));
        // Any negative value prints Permanent, not only -1.
        assertEquals("Permanent", TimeUtil.formatDuration(-5));
    }
}
