/*
 * Checks that stopping the server takes a staff member out of staff mode and bans a player who is
 * still frozen, and that both outcomes hold on the next start from the same folder.
 */
package org.bralevan.axostaff.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShutdownTest {

    @Test
    void stopRestoresStaffModeAndPunishesStillFrozen(@TempDir Path dir) throws Exception {
        TestServer s = TestServer.start(dir);
        s.run("join Mod", "op Mod", "join Steve", "as Mod /freeze Steve", "as Mod /staffmode");
        s.close();
        // run with no lines collects the output printed while the server closed.
        String out = s.run();
        assertTrue(out.contains("[to Mod] AxoStaff » Modo staff desactivado.")
                && out.contains("Se aplicó baneo automático de freeze a Steve"), out);
        try (Stream<Path> saved = Files.list(dir.resolve("plugins/AxoStaff/staffdata"))) {
            // No staff-mode save is left on disk once Mod's mode was restored at shutdown.
            assertEquals(0, saved.count());
        }
        try (TestServer again = TestServer.start(dir)) {
            out = again.run("join Steve", "join Mod", "wait 2", "look Mod");
            assertTrue(out.contains("[kick Steve]") && out.contains("Servidor detenido/reiniciado durante freeze"), out);
            assertTrue(out.contains("[look Mod] inventory empty") && out.contains("allow flight false"), out);
        }
    }
}
