/*
 * Checks that the panel's staff list shows online staff with their staff-mode and vanish state,
 * and that clicking a head teleports the viewer to that player without telling anyone else.
 */
package org.bralevan.axostaff.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OnlineStaffMenuTest {

    @Test
    void onlineStaffMenuListsStaffAndTeleportsSilently(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Alex gets staff permissions and turns on staff mode, while Bob gets none, so the
            // three cover operator, active staff and a plain player.
            server.run("join Steve", "join Alex", "join Bob", "op Steve", "perm Alex axostaff.staff true",
                    "perm Alex axostaff.command.staff true", "as Alex /staff", "move Alex 10 64 20", "move Bob 5 64 5");
            // Slot 14 of the panel opens the staff list, and the look is run in the same batch to
            // read it right away.
            String out = server.run("as Steve /axostaff", "click Steve 14", "look Steve");
            assertTrue(out.contains("open inventory \"Staff Conectado\" (54 slots)"), out);
            // Steve is listed though not in staff mode, so being an operator is enough to appear.
            assertTrue(out.contains("open 10: PLAYER_HEAD x1 \"Steve\" [Staff Mode: Desactivado | Vanish: Visible"), out);
            assertTrue(out.contains("open 11: PLAYER_HEAD x1 \"Alex\" [Staff Mode: Activado | Vanish: Invisible"), out);
            assertFalse(out.contains("\"Bob\""), out);

            // The wait lets the teleport finish before the location is read, and the location must
            // match the spot Alex was moved to.
            out = server.run("click Steve 11", "wait 5", "look Steve");
            assertTrue(out.contains("[to Steve] Teletransportado hacia Alex."), out);
            assertTrue(out.contains("[look Steve] location world 10.00 64.00 20.00"), out);
            assertFalse(out.contains("[to Alex]") || out.contains("[to Bob]"), out);
            server.run("as Alex /staff", "wait 5");
        }
    }
}
