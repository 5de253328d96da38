package org.bralevan.axostaff.punishment.duration;

import java.time.Duration;

import org.bralevan.axostaff.util.TimeUtil;

/**
 * Turns a Duration back into text, the reverse of DurationParser.
 */
public final class DurationFormatter {

    private DurationFormatter() {}

    /**
     * Long form comes from TimeUtil ("1 día 2 horas"); compact uses the parser's units ("1d 2h").
     */
    public static String format(Duration duration, boolean compact) {
        if (!compact || duration == null || duration.isNegative() || duration.isZero()) {
            return TimeUtil.formatDuration(duration);
        }
        long seconds = duration.getSeconds();
        StringBuilder sb = new StringBuilder();
        if (seconds >= 86400) sb.append(seconds / 86400).append("d ");
        if (seconds % 86400 >= 3600) sb.append(seconds % 86400 / 3600).append("h ");
        if (seconds % 3600 >= 60) sb.append(seconds % 3600 / 60).append("m ");
        if (seconds % 60 > 0) sb.append(seconds % 60).append("s");
        return sb.toString().trim();
    }
}
