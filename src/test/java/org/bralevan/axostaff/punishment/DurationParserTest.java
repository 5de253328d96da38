/*
 * Checks duration parsing: mo and months mean 30-day months rather than minutes, units add up,
 * zero is rejected, and perm parses to nothing while counting as permanent.
 */
package org.bralevan.axostaff.punishment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.Optional;

import org.bralevan.axostaff.punishment.duration.DurationParser;
import org.junit.jupiter.api.Test;

class DurationParserTest {

    @Test
    void unitsCombineAndMonthsAreNotMinutes() {
        assertEquals(Optional.of(Duration.ofDays(30)), DurationParser.parse("1mo"));
        assertEquals(Optional.of(Duration.ofDays(60)), DurationParser.parse("2months"));
        // 2 hours plus 30 minutes is 120 + 30 = 150 minutes.
        assertEquals(Optional.of(Duration.ofMinutes(150)), DurationParser.parse("2h30min"));
        assertTrue(DurationParser.parse("0d").isEmpty());
        assertTrue(DurationParser.parse("perm").isEmpty() && DurationParser.isPermanent("perm"));
    }
}
