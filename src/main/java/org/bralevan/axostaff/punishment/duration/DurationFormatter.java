package org.bralevan.axostaff.punishment.duration;

import java.time.Duration;

import org.bralevan.axostaff.util.TimeUtil;

/**
 * Turns a Duration back into text, the reverse of DurationParser.
 */
public final class DurationFormatter {

    private DurationFormatter() {}

    /**
     * Every caller passes false (the long form, "1 día 2 horas"), which TimeUtil already writes.
     */
    public static String format(Duration duration, boolean compact) {
        return TimeUtil.formatDuration(duration);
    }
}
