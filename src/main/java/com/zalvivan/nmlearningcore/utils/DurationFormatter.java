/*
 * Formats a count of seconds as hours, minutes and seconds; for example, 3725 gives hours 1,
 * minutes 2, seconds 5, which is "1h 2min 5sec".
 */
package com.zalvivan.nmlearningcore.utils;

public class DurationFormatter {

    public static String formatDuration(long duration) {
        if (duration < 0) {
            duration = 0;
        }

        final long HOUR = 60 * 60;
        final long MIN = 60;

        final long hours = duration / HOUR;
        final long min = (duration % HOUR) / MIN;
        final long sec = (duration % MIN);

        StringBuilder sb = new StringBuilder();
        sb.append(hours > 0 ? hours + "h " : "");
        // Minutes are kept whenever hours show, so 3605 gives "1h 0min 5sec", while 45 gives just
        // "45sec"; negative input is clamped to "0sec".
        sb.append(min > 0 || hours > 0 ? min + "min " : "");
        sb.append(sec + "sec");

        return sb.toString();
    }

}
