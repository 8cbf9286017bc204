/*
 * Checks that clock-style duration text, with a comma or dot before the fraction, parses into a
 * Duration. It also checks formatting into several string forms and that each written form parses
 * back unchanged.
 */
package com.obdavex.common.utils;

import org.junit.jupiter.api.Test;

import java.time.Duration;

import static org.junit.jupiter.api.Assertions.*;

class DurationUtilTest {

    private static Duration ms(long millis) {
        return Duration.ofMillis(millis);
    }

    // Job 6: the forms callers parse and write
    @Test
    void parsesAndFormatsDurations() {
        // 1h 54m 16.56s gives 3600000 + 3240000 + 16560 = 6856560 ms. The two-digit fraction ,56
        // means 560 ms.
        assertEquals(ms(6856560), DurationUtil.parseDuration("01:54:16,56"));
        // Two fields are read as minutes and seconds: 54 × 60000 + 16500 = 3256500 ms.
        assertEquals(ms(3256500), DurationUtil.parseDuration("54:16.5"));
        assertEquals(ms(16560), DurationUtil.parseDuration(" 16,56 "));
        assertEquals(Duration.ofSeconds(16), DurationUtil.parseDuration("16"));
        assertEquals(Duration.ZERO, DurationUtil.parseDuration(null));
        // Four colon-separated fields are more than hours, minutes and seconds allow.
        assertThrows(IllegalArgumentException.class, () -> DurationUtil.parseDuration("1:2:3:4.5"));

        // parseShortDuration returns whole seconds as a number, not a Duration.
        assertEquals(35, DurationUtil.parseShortDuration("00:35"));
        assertEquals(3600, DurationUtil.parseShortDuration("01:00:00"));
        assertEquals(0, DurationUtil.parseShortDuration(null));

        assertEquals("01:05.500", DurationUtil.getShortDuration(ms(65500)));
        // Hours appear only when nonzero, and then unpadded, while minutes and seconds keep two
        // digits.
        assertEquals("1:00:05.000", DurationUtil.getShortDuration(ms(3605000)));
        assertEquals("未知", DurationUtil.getShortDuration(null));
        assertEquals("12.345", DurationUtil.getSecondDuration(ms(12345)));
        // 3725 is 1h 2m 5s, and under an hour the hour field is left out.
        assertEquals("1:02:05", DurationUtil.formatSeconds(3725));
        assertEquals("01:05", DurationUtil.formatSeconds(65));
    }

    // Fault: more than three fraction digits (ffmpeg's EXTINF) keep only the milliseconds
    @Test
    void longFractionKeepsMilliseconds() {
        assertEquals(ms(4004), DurationUtil.parseDuration("4.004000"));
        assertEquals(ms(1000), DurationUtil.parseDuration("00:00:01.000000"));
    }

    // Fault: milliseconds are written with three digits and read back the same
    @Test
    void millisecondsPaddedAndReadBack() {
        Duration d = ms(1050);
        // getDuration leaves hours, minutes and seconds unpadded but pads milliseconds to three
        // digits.
        assertEquals("0:0:1,050", DurationUtil.getDuration(d));
        assertEquals("1.050", DurationUtil.getShortDuration(d));
        assertEquals("00:01.007", DurationUtil.getLyricDuration(ms(1007)));
        // Every written form must parse back to the same 1050 ms.
        assertEquals(d, DurationUtil.parseDuration(DurationUtil.getDuration(d)));
        assertEquals(d, DurationUtil.parseDuration(DurationUtil.getShortDuration(d)));
        assertEquals(d, DurationUtil.parseDuration(DurationUtil.getLyricDuration(d)));
    }
}
