/*
 * Checks three guard replies of the command layer. A player without the permission is refused, and
 * a permitted player who gives no target gets the usage line. The console gets the usage line for
 * /history and a players-only refusal for /report.
 */
package org.bralevan.axostaff.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AxoCommandTest {

    @Test
    void missingPermissionMissingArgumentAndConsoleOnPlayerCommand(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            String out = server.run("join Alex", "as Alex /history Steve");
            assertTrue(out.contains("[to Alex] AxoStaff » No tienes permiso para hacer esto."), out);

            // A lone -s flag is not taken as a player name, so the usage line is expected.
            out = server.run("perm Alex axostaff.command.history true", "as Alex /history -s");
            assertTrue(out.contains("[to Alex] AxoStaff » Uso correcto: /history <jugador> [bans|mutes|warns]"), out);

            out = server.run("history", "report Alex spam");
            assertTrue(out.contains("[console] AxoStaff » Uso correcto: /history <jugador> [bans|mutes|warns]"), out);
            assertTrue(out.contains("[console] AxoStaff » Este comando sólo puede ejecutarse por jugadores."), out);
        }
    }
}
