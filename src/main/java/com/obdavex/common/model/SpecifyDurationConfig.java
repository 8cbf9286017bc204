/*
 * Describes a recording window in one of two forms. Type 0 uses absolute start and end date-times.
 * Any other type uses a daily clock-time range whose end may fall after midnight. toString builds
 * a short label, toSpecifyDurationConfigDto turns the active pair into text, and
 * checkInMonitorTime tests the current moment. Each of these reads only the pair that matches
 * type, so that pair must be non-null.
 */
package com.obdavex.common.model;

import cn.hutool.core.date.LocalDateTimeUtil;
import cn.hutool.core.util.StrUtil;
import lombok.Data;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

@Data
@Accessors(chain = true)
public class SpecifyDurationConfig {

    /**
     * 开始日期时间 开始时间
     */
    private LocalDateTime startDateTime;
    private LocalTime startTime;

    /**
     * 结束日期时间 结束时间
     */
    private LocalDateTime endDateTime;
    private LocalTime endTime;

    /**
     * 类型: 1-时分开始结束[日期上一天] 0-时分日期开始结束
     */
    private int type;

    /**
     * 结束时间停止录制
     */
    private boolean endTimeStopRecord = false;


    @Override
    public String toString() {
        // Formats both ends as yyyy-MM-dd HH:mm and appends 停 when recording stops at the end
        // time.
        if (type == 0) {
            String startTime = LocalDateTimeUtil.format(startDateTime, "yyyy-MM-dd HH:mm");
            String endTime = LocalDateTimeUtil.format(endDateTime, "yyyy-MM-dd HH:mm");
            String str = "[" + startTime + "," + endTime + "]";
            return endTimeStopRecord ? str + "停" : str;
        }
        // Any type other than 0 reaches this point and formats only the clock times.
        String startTime = this.startTime.format(DateTimeFormatter.ofPattern("HH:mm"));
        String endTime = this.endTime.format(DateTimeFormatter.ofPattern("HH:mm"));
        // A start later than the end means the window crosses midnight. For example, 22:00 to
        // 06:00 renders as 每天[22:00,后06:00], with 后 marking the next day.
        if (this.startTime.isAfter(this.endTime)) {
            String str = "每天[" + startTime + ",后" + endTime + "]";
            return endTimeStopRecord ? str + "停" : str;
        }
        String str = "每天[" + startTime + "," + endTime + "]";
        return endTimeStopRecord ? str + "停" : str;
    }


    public static LocalTime parseDayPattern(String time) {
        // Strips the next-day marker that toString writes, so "后06:00" parses the same as "06:00".
        if (time.startsWith("后")) {
            time = time.replace("后", "");
        }
        LocalTime localTime = null;
        try {
            localTime = LocalTime.parse(StrUtil.trim(time), DateTimeFormatter.ofPattern("HH:mm"));
        } catch (Exception e) {
            // Retries with a leading zero so that a single-digit hour such as "6:30" parses as
            // 06:30. A second failure throws to the caller.
            localTime = LocalTime.parse("0" + StrUtil.trim(time), DateTimeFormatter.ofPattern("HH:mm"));
        }

        return localTime;
    }

    public SpecifyDurationConfigDto toSpecifyDurationConfigDto() {
        SpecifyDurationConfigDto specifyDurationConfigDto = new SpecifyDurationConfigDto();
        if (type == 0) {
            String startTime = LocalDateTimeUtil.format(startDateTime, "yyyy-MM-dd HH:mm");
            String endTime = LocalDateTimeUtil.format(endDateTime, "yyyy-MM-dd HH:mm");
            specifyDurationConfigDto.setStartDateTime(startTime);
            specifyDurationConfigDto.setEndDateTime(endTime);
        } else {
            // Writes only HH:mm, so the DTO's date-time fields hold just a clock time whenever
            // type is not 0.
            String startTime = this.startTime.format(DateTimeFormatter.ofPattern("HH:mm"));
            String endTime = this.endTime.format(DateTimeFormatter.ofPattern("HH:mm"));
            specifyDurationConfigDto.setStartDateTime(startTime);
            specifyDurationConfigDto.setEndDateTime(endTime);
        }
        specifyDurationConfigDto.setType(getType());
        specifyDurationConfigDto.setEndTimeStopRecord(endTimeStopRecord);
        return specifyDurationConfigDto;
    }

    /**
     * Types 0 and 1 are tested. Any other type falls through and always counts as inside the
     * window.
     */
    public boolean checkInMonitorTime() {
        if (getType() == 0) {
            // Only strictly-after and strictly-before exclude, so a current time equal to either
            // bound counts as inside.
            if (getStartDateTime().isAfter(LocalDateTime.now())) {
                return false;
            }
            if (getEndDateTime().isBefore(LocalDateTime.now())) {
                return false;
            }
        } else if (getType() == 1) {
            LocalTime startTime = getStartTime();
            LocalTime endTime = getEndTime();
            LocalTime currentTime = LocalTime.now();
            // For an overnight window such as 22:00 to 06:00, 23:00 and 05:00 return true and
            // 12:00 returns false. Exactly 22:00 or 06:00 also returns false.
            if (startTime.isAfter(endTime)) {
                if (currentTime.isAfter(startTime) || currentTime.isBefore(endTime)) {
                    return true;
                } else {
                    return false;
                }
            } else if (currentTime.isBefore(startTime) || currentTime.isAfter(endTime)) {
                return false;
            }
        }
        return true;
    }

}
