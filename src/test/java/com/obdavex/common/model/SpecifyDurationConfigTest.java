/*
 * Round-trips SpecifyDurationConfig through its DTO for both window types: type 0 with full start
 * and end date-times, and type 1 with times of day. The DTO carries the times as strings,
 * yyyy-MM-dd HH:mm or HH:mm. Converting back must give an equal config whose checkInMonitorTime
 * agrees with the current clock.
 */
package com.obdavex.common.model;

import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;

import static org.junit.jupiter.api.Assertions.*;

class SpecifyDurationConfigTest {

    @Test
    void dateTimeWindowRoundTripsThroughDto() {
        // Truncated to minutes because the DTO strings hold no seconds; any seconds would be lost
        // on the way back and the equality check would fail.
        LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
        SpecifyDurationConfig config = new SpecifyDurationConfig().setType(0)
                .setStartDateTime(now.minusHours(1)).setEndDateTime(now.plusHours(1)).setEndTimeStopRecord(true);
        SpecifyDurationConfigDto dto = config.toSpecifyDurationConfigDto();
        assertTrue(dto.getStartDateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"), dto.getStartDateTime());
        // the DTO's strings parse back (used to throw DateTimeParseException)
        SpecifyDurationConfig back = dto.toSpecifyDurationConfig();
        assertEquals(config, back);
        assertTrue(back.checkInMonitorTime());
        // Moving the window to start tomorrow puts now outside it.
        assertFalse(back.setStartDateTime(now.plusDays(1)).setEndDateTime(now.plusDays(2)).checkInMonitorTime());
    }

    @Test
    void dailyWindowRoundTripsThroughDto() {
        LocalTime now = LocalTime.now().truncatedTo(ChronoUnit.MINUTES);
        SpecifyDurationConfig around = new SpecifyDurationConfig().setType(1)
                .setStartTime(now.minusHours(1)).setEndTime(now.plusHours(1));
        SpecifyDurationConfigDto dto = around.toSpecifyDurationConfigDto();
        assertTrue(dto.getEndDateTime().matches("\\d\\d:\\d\\d"), dto.getEndDateTime());
        SpecifyDurationConfig back = dto.toSpecifyDurationConfig();
        assertEquals(around, back);
        assertTrue(back.checkInMonitorTime());
        SpecifyDurationConfig outside = new SpecifyDurationConfig().setType(1)
                .setStartTime(now.plusHours(2)).setEndTime(now.plusHours(3));
        assertFalse(outside.toSpecifyDurationConfigDto().toSpecifyDurationConfig().checkInMonitorTime());

        SpecifyDurationConfig night = new SpecifyDurationConfig().setType(1)
                .setStartTime(LocalTime.of(22, 0)).setEndTime(LocalTime.of(6, 0));
        // An end earlier than the start, as in 22:00 to 06:00, is written with a 后 prefix on the
        // end. parseDayPattern strips that prefix and also accepts a one-digit hour.
        assertEquals("每天[22:00,后06:00]", night.toString());
        assertEquals(LocalTime.of(6, 0), SpecifyDurationConfig.parseDayPattern("后06:00"));
        assertEquals(LocalTime.of(9, 30), SpecifyDurationConfig.parseDayPattern("9:30"));
    }
}
