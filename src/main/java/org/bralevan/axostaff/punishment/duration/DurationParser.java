package org.bralevan.axostaff.punishment.duration;

import java.time.Duration;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses human-readable duration strings into {@link Duration} objects.
 *
 * Supported formats:
 * <ul>
 *   <li>30s, 30sec, 30 seconds</li>
 *   <li>15m, 15min, 15 minutes</li>
 *   <li>4h, 4hr, 4 hours</li>
 *   <li>7d, 7day, 7 days</li>
 *   <li>2w, 2week, 2 weeks</li>
 *   <li>1mo, 1month, 1 months</li>
 *   <li>1y, 1year, 1 years</li>
 *   <li>perm, permanent, permanente</li>
 * </ul>
 *
 * Multiple units can be combined: "1d12h" = 1 day + 12 hours
 */
public final class DurationParser {

    /**
     * The pattern is applied with find(), so text between matches is skipped: "1d and 2h" reads as
     * 1 day plus 2 hours. Input with no number-unit pair parses to empty. The month units come
     * before "m", so "1mo" is not read as one minute.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile(
            "(\\d+)\\s*(s|sec|secs|second|seconds|mo|month|months|m|min|mins|minute|minutes|h|hr|hrs|hour|hours|d|day|days|w|week|weeks|y|year|years)",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Static helpers only; no instances.
     */
    private DurationParser() {}

    /**
     * Checks if the input represents a permanent duration.
     *
     * @param input the input string
     * @return true if permanent
     */
    public static boolean isPermanent(String input) {
        if (input == null) return false;
        // Only whole-string matches count after trimming and lowercasing, so "perm 7d" is not
        // permanent and goes on to normal parsing.
        String clean = input.trim().toLowerCase();
        return clean.equals("perm") || clean.equals("permanent") || clean.equals("permanente")
                || clean.equals("p") || clean.equals("never") || clean.equals("-1");
    }

    /**
     * Parses a duration string into a Duration.
     *
     * @param input the input string (e.g. "7d", "2h30m", "perm")
     * @return Optional containing the duration, or empty if invalid or permanent
     */
    public static Optional<Duration> parse(String input) {
        // Permanent and invalid input both give empty, so callers check isPermanent first to tell
        // them apart.
        if (input == null || input.isBlank() || isPermanent(input)) {
            return Optional.empty();
        }

        Matcher matcher = DURATION_PATTERN.matcher(input.toLowerCase().trim());
        long totalSeconds = 0;
        boolean found = false;

        // Each pair adds to one running total, e.g. "1d12h" gives 86400 + 43200 = 129600 seconds,
        // and "2h30m" gives 7200 + 1800 = 9000.
        while (matcher.find()) {
            found = true;
            long value = Long.parseLong(matcher.group(1));
            String unit = matcher.group(2).toLowerCase();

            switch (unit) {
                case "s", "sec", "secs", "second", "seconds" -> totalSeconds += value;
                case "m", "min", "mins", "minute", "minutes" -> totalSeconds += value * 60L;
                case "h", "hr", "hrs", "hour", "hours" -> totalSeconds += value * 3600L;
                case "d", "day", "days" -> totalSeconds += value * 86400L;
                case "w", "week", "weeks" -> totalSeconds += value * 86400L * 7L;
                case "mo", "month", "months" -> totalSeconds += value * 86400L * 30L;
                // A year is a flat 365 days, with no leap days counted.
                case "y", "year", "years" -> totalSeconds += value * 86400L * 365L;
            }
        }

        // Zero totals such as "0d" are rejected the same way as unparsable input.
        if (!found || totalSeconds <= 0) {
            return Optional.empty();
        }

        return Optional.of(Duration.ofSeconds(totalSeconds));
    }
}
