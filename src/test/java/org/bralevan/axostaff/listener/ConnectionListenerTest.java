package org.bralevan.axostaff.listener;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionListenerTest {

    /** Runs the lines, then waits for text the async work prints, returning all output. */
    @Test
    void bannedAndIpBannedKeptOutUntilLiftedAndAltsReported(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.until("[kick Steve]", "join Mod 10.0.0.1", "op Mod", "join Steve 10.0.0.5", "join Alex 10.0.0.5",
                    "quit Alex", "wait 10", "ban Steve 1d griefing");
            String out = s.run("wait 1", "join Steve 10.0.0.5");
            assertTrue(out.contains("[kick Steve] AxoStaff") && out.contains("Has sido baneado temporalmente.")
                    && out.contains("Motivo: griefing"), out);
            // An account seen on the banned player's address gets in, and staff are told.
            out = s.until("Posible evasión", "join Alex 10.0.0.5");
            assertTrue(out.contains("[to Mod] AxoStaff » Posible evasión: Alex comparte IP con Steve (baneado: griefing"), out);
            assertFalse(out.contains("[kick Alex]"), out);

            s.until("desbaneado", "unban Steve");
            out = s.run("join Steve 10.0.0.5", "look Steve");
            assertTrue(out.contains("[look Steve] online true") && !out.contains("[kick"), out);

            // The IP ban of a named player bans the address last used: the others on it are kicked and refused too.
            out = s.until("[kick Alex]", "ipban Steve 1d xray");
            assertTrue(out.contains("[kick Steve]"), out);
            out = s.run("wait 1", "join Steve 10.0.0.5", "join Gil 10.0.0.5", "as Mod /history Steve", "look Mod");
            assertTrue(out.contains("[kick Steve]") && out.contains("Tu IP ha sido baneada.") && out.contains("Motivo: xray")
                    && out.contains("[kick Gil]") && out.contains("\"Baneo por IP\" [Tipo: Baneo por IP | Estado: Activa"), out);
            s.until("ya no está baneado por IP", "unipban Steve");
            assertFalse(s.run("join Steve 10.0.0.5", "join Gil 10.0.0.5").contains("[kick"));

            // The IP ban of an address keeps out every account connecting from it.
            s.until("baneado por IP", "ipban 10.0.0.9 proxy");
            out = s.run("join Bob 10.0.0.9");
            assertTrue(out.contains("[kick Bob]") && out.contains("Motivo: proxy"), out);
            s.until("ya no está baneado por IP", "unipban 10.0.0.9");
            assertFalse(s.run("join Bob 10.0.0.9").contains("[kick"));
            // The remote console punishes as the console does.
            s.until("[kick Bob]", "rcon ban Bob bots");
        }
    }
}
