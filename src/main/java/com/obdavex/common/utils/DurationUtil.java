/*
 * Converts between media timestamps as text and java.time.Duration or plain seconds. The parse
 * methods read colon-separated clock strings with an optional comma or dot fraction. The format
 * methods render a Duration as clock text in several styles that differ in zero padding, separator
 * and whether hours appear. Every method is static and keeps no state, so calls can come in any
 * order.
 */
package com.obdavex.common.utils;

import cn.hutool.core.util.StrUtil;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DurationUtil {


    private static final Logger log = LoggerFactory.getLogger(DurationUtil.class);

    /**
     * Reads "[h:]m:s" with no fraction into whole seconds. The last two parts are always minutes
     * and seconds, so the string needs at least one colon. A null input gives 0.
     */
    public static long parseShortDuration(String length) {
        if (length == null){
            return 0;
        }
        //00:35
        //01:00:00
        String[] parts = length.split(":");
        int minutes = Integer.parseInt(parts[parts.length - 2]);
        int seconds = Integer.parseInt(parts[parts.length - 1]);
        // Example: "00:35" gives 0*60+35 = 35. For "01:00:00" this line gives 0, then the hour
        // branch adds 1*3600 = 3600.
        long totalSeconds = minutes * 60L + seconds;
        if (parts.length > 2){
            int hours = Integer.parseInt(parts[0]);
            totalSeconds += hours*60*60L;
        }
        return totalSeconds;
    }

    /**
     * Parses "[[h:]m:]s.frac" into a Duration and accepts either a comma or a dot before the
     * fraction. Only milliseconds are kept: fraction digits past the third are dropped, so
     * "4.004000" gives 4.004 s. With no fraction, the whole string must be a plain seconds count.
     * More than three colon-separated parts throws IllegalArgumentException.
     */
    public static Duration parseDuration(String durationStr) {

        if (durationStr == null){
            return Duration.ZERO;
        }
        //54:16,56
        //01:54:16,56
        //1:54:16.56
        //16,56
        //16.56

        durationStr = StrUtil.trim(durationStr);
        // Turns the comma form into the dot form, so a single split on "\\." handles both
        // separators below.
        durationStr = durationStr.replace(",", ".");
        // Keeps only the first three fraction digits at the end of the string, so "16.56789"
        // becomes "16.567". Shorter fractions are left alone and padded later.
        durationStr = durationStr.replaceAll("(\\.\\d{3})\\d+$", "$1");
        String[] durArr = durationStr.split(":");
        if (!durationStr.contains(".")){
            //单位秒
            return  Duration.ofSeconds(Long.parseLong(durationStr));
        }
        if (durArr.length ==3){
            Duration duration = Duration.ofHours(Integer.parseInt(durArr[0]));
            duration = duration.plusMinutes(Long.parseLong(durArr[1]));
            String[] durArrArr = durArr[2].split("\\.");
            duration = duration.plusSeconds(Long.parseLong(durArrArr[0]));
            durArrArr[1] = durArrArr[1] + "0".repeat(3 -durArrArr[1].length());
            duration = duration.plusMillis(Long.parseLong(durArrArr[1]));
            return duration;
        }else if (durArr.length ==2){
            Duration duration = Duration.ofMinutes(Long.parseLong(durArr[0]));
            String[] durArrArr = durArr[1].split("\\.");
            duration = duration.plusSeconds(Long.parseLong(durArrArr[0]));
            durArrArr[1] = durArrArr[1] + "0".repeat(3 -durArrArr[1].length());
            duration = duration.plusMillis(Long.parseLong(durArrArr[1]));
            return duration;
        }else if (durArr.length ==1){
            String[] durArrArr = durArr[0].split("\\.");
            Duration duration =  Duration.ofSeconds(Long.parseLong(durArrArr[0]));
            durArrArr[1] = durArrArr[1] + "0".repeat(Math.max(0, 3 -durArrArr[1].length()));
            duration =  duration.plusMillis(Long.parseLong(durArrArr[1]));
            return duration;
        }
        // Reached only when there are four or more colon-separated parts.
        throw new IllegalArgumentException("duration invalid");
    }

    /**
     * Writes "h:m:s,ms" without zero padding, except milliseconds, which always have three digits.
     * For example, 3723.5 s gives "1:2:3,500" and 1.05 s gives "0:0:1,050". Hours come
     * from toHoursPart, so whole days are not included.
     */
    public static String getDuration(Duration duration) {
        StringBuilder durationStr = new StringBuilder();
        durationStr.append(duration.toHoursPart()).append(":");
        durationStr.append(duration.toMinutesPart()).append(":");
        durationStr.append(duration.toSecondsPart());
        durationStr.append(",").append("%03d".formatted(duration.toMillisPart()));
        return durationStr.toString();
    }

    /**
     * Shortest clock form with milliseconds. Hours appear only when non-zero, and minutes only
     * when non-zero or after hours; a field is padded to two digits only when another field comes
     * before it. Example: 5.2 s gives "5.200", 65.2 s gives "01:05.200" and 3725 s gives
     * "1:02:05.000".
     */
    public static String getShortDuration(Duration duration) {
        if (duration == null){
            return "未知";
        }
        StringBuilder durationStr = new StringBuilder();
        boolean hasBefore = false;
        if (duration.toHoursPart() >0){
            durationStr.append(duration.toHoursPart()).append(":");
            hasBefore = true;
        }
        // hasBefore carries forward, so a zero minute after a non-zero hour still prints as "00".
        if (duration.toMinutesPart() >0 || hasBefore){
            if (duration.toMinutesPart() <10){
                durationStr.append("0");
            }
            durationStr.append(duration.toMinutesPart()).append(":");
            hasBefore = true;
        }
        if (duration.toSecondsPart() <10 && hasBefore){
            durationStr.append("0");
        }
        durationStr.append(duration.toSecondsPart());
        durationStr.append(".").append("%03d".formatted(duration.toMillisPart()));
        return durationStr.toString();
    }

    /**
     * Always prints at least "mm:ss.mmm" with both fields padded, with the unpadded hour in front
     * only when it is non-zero. For example, 65.2 s gives "01:05.200".
     */
    public static String getLyricDuration(Duration duration) {
        StringBuilder durationStr = new StringBuilder();
        if (duration.toHoursPart() >0){
            durationStr.append(duration.toHoursPart()).append(":");
        }
        if (duration.toMinutesPart() <10){
            durationStr.append("0");
        }
        durationStr.append(duration.toMinutesPart()).append(":");
        if (duration.toSecondsPart() <10){
            durationStr.append("0");
        }
        durationStr.append(duration.toSecondsPart());
        durationStr.append(".").append("%03d".formatted(duration.toMillisPart()));
        return durationStr.toString();
    }

    /**
     * Whole seconds with three digits of milliseconds, for example 12345 ms gives "12.345", as the
     * first field of a danmaku line.
     */
    public static String getSecondDuration(Duration duration) {
        // toSeconds is the total, so hours and minutes are folded into the first number; 125.5 s
        // gives "125.500".
        return "%d.%03d".formatted(duration.toSeconds(), duration.toMillisPart());
    }

    /**
     * Formats a second count as "mm:ss", or as "h:mm:ss" once there is at least one hour, building
     * the text from the right with insert(0, ...). Example: 65 gives "01:05", and 3725 splits into
     * 1, 2, 5 and gives "1:02:05".
     */
    public static String formatSeconds(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(seconds);
        if (seconds<10){
            stringBuilder.insert(0,"0");
        }
        stringBuilder.insert(0,":");
        stringBuilder.insert(0,minutes);
        if (minutes<10){
            stringBuilder.insert(0,"0");
        }
        if (hours>0){
            stringBuilder.insert(0,":");
            stringBuilder.insert(0,hours);
        }
        return stringBuilder.toString();
    }







}
