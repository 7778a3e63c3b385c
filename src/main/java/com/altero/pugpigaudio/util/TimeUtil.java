package com.altero.pugpigaudio.util;

import java.util.concurrent.TimeUnit;

public class TimeUtil {
    /**
     * A duration as hours and minutes ("1 hr 5 min"), minutes ("12 min") or, under a minute,
     * seconds ("45 sec").
     */
    public static String getReadableAbbreviatedTime(long time, TimeUnit unit) {
        long seconds = unit.toSeconds(time);
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) return minutes > 0 ? String.format("%d hr %d min", hours, minutes) : String.format("%d hr", hours);
        if (minutes > 0) return String.format("%d min", minutes);
        return String.format("%d sec", seconds);
    }
}
