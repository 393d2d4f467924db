package com.deanlib.ootb.utils;

/**
 * Stand-in for the ootb library's FormatUtils, written from this app's calls: sizes and durations as
 * text.
 */
public class FormatUtils {

    /** e.g. "0B", "12.50KB", "3.20MB", "1.05GB". */
    public static String getFormatSize(double bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        for (; bytes >= 1024 && unit < units.length - 1; unit++)
            bytes /= 1024;
        return unit == 0 ? (long) bytes + "B" : String.format("%.2f%s", bytes, units[unit]);
    }

    /** Milliseconds as "mm:ss". */
    public static String convertNumLongToDuration(long ms) {
        return String.format("%02d:%02d", ms / 60000, ms / 1000 % 60);
    }
}
