/*
 * Checks that a vanished staff member stays hidden across a rejoin from players already online and
 * from later joiners, that a holder of axostaff.vanish.see sees them, and that leaving vanish
 * turns off flight for a survival player.
 */
package org.bralevan.axostaff.listener;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VanishListenerTest {

    @Test
    void vanishedStaffHiddenWhenJoiningAndFromJoiners(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Mod", "op Mod", "as Mod /vanish", "quit Mod", "join Steve");
            String out = s.run("join Mod", "look Steve", "look Mod");
            assertTrue(out.contains("[look Steve] cannot see Mod"), out);
            assertTrue(out.contains("[look Mod] metadata vanished true (AxoStaff)"), out);
            assertTrue(s.run("join Alex", "look Alex").contains("[look Alex] cannot see Mod"));
            // cannot see nobody means Admin hides no one, Mod included.
            assertTrue(s.run("perm Admin axostaff.vanish.see", "join Admin", "look Admin").contains("[look Admin] cannot see nobody"));
            // Shown again, a survival player no longer flies.
            out = s.run("op Alex", "as Alex /vanish", "as Alex /vanish", "look Alex");
            assertTrue(out.contains("[to Alex] AxoStaff » Ya no eres invisible.")
                    && out.contains("[look Alex] gamemode SURVIVAL, allow flight false"), out);
        }
    }
}
