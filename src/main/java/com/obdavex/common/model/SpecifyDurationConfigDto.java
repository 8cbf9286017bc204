/*
 * Carries a recording window as text and turns it into a SpecifyDurationConfig. The type code
 * chooses between a time-of-day window and a fixed date-time window, and the stop-at-end flag is
 * copied either way.
 */
package com.obdavex.common.model;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import lombok.Data;

@Data
public class SpecifyDurationConfigDto {
    private String startDateTime;
    private String endDateTime;
    private int type;
    private boolean endTimeStopRecord = false;

    /**
     * With type 1, strings such as "08:30" become LocalTime values; with type 0 they must follow
     * "yyyy-MM-dd HH:mm". A string that does not match throws DateTimeParseException, and a null
     * string fails as well.
     */
    public SpecifyDurationConfig toSpecifyDurationConfig() {
        SpecifyDurationConfig specifyDurationConfig = new SpecifyDurationConfig();
        if (type == 1) {
            specifyDurationConfig.setType(1);
            specifyDurationConfig.setStartTime(LocalTime.parse(startDateTime, DateTimeFormatter.ofPattern("HH:mm")))
                    .setEndTime(LocalTime.parse(endDateTime, DateTimeFormatter.ofPattern("HH:mm")));
        } else if (type == 0) {
            specifyDurationConfig.setType(0);
            specifyDurationConfig.setStartDateTime(LocalDateTime.parse(startDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                    .setEndDateTime(LocalDateTime.parse(endDateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        }
        // Any other type sets neither times nor type, so only this flag reaches the result.
        specifyDurationConfig.setEndTimeStopRecord(endTimeStopRecord);
        return specifyDurationConfig;
    }
}
