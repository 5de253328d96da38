/*
 * Checks the PlaceholderAPI expansion by resolving placeholders for a banned player, a plain
 * player and an operator. It checks the staff counts before and after the operator vanishes.
 */
package org.bralevan.axostaff.hook;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderAPIHookTest {

    @Test
    void placeholdersShowBanStaffAndVanishState(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Steve", "join Alex", "join Bob", "op Bob", "wait 5", "ban Alex griefing");
            s.expect("[kick Alex]");
            // The same operator line is resolved before and after vanishing so only the
            // vanish-related values should change.
            String text = "papi Bob %axostaff_banned% %axostaff_staff_online% %axostaff_staff_visible_count% %axostaff_vanished%";
            String out = s.run("papi Alex %axostaff_banned% %axostaff_vanished%", "papi Steve %axostaff_banned% %axostaff_is_staff%", text);
            // Alex is banned and kicked, so his vanish placeholder stays unreplaced while the ban
            // flag still resolves.
            assertTrue(out.contains("[papi Alex] true %axostaff_vanished%"), out);
            assertTrue(out.contains("[papi Steve] false false"), out);
            // Bob, the only operator, counts as one online and one visible staff member.
            assertTrue(out.contains("[papi Bob] false 1 1 false"), out);
            out = s.run("as Bob /vanish", text);
            // After /vanish Bob still counts as online staff but no longer as visible, and his own
            // vanished flag turns true.
            assertTrue(out.contains("[papi Bob] false 1 0 true"), out);
        }
    }
}
