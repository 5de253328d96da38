/*
 * Checks player lookups by name, address and login record. An unknown name is refused, and alts
 * are found through a shared address with their ban state shown, in chat for the console and in an
 * inventory for a player. The inspect view shows first and last login and the latest address.
 */
package org.bralevan.axostaff.player;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerServicesTest {

    @Test
    void unknownNameIsNotFoundAndAltsShareAddressWithBanState(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Steve 10.0.0.5", "join Alex 10.0.0.5", "join Bob 10.0.0.9", "quit Steve", "wait 10");
            s.run("ban Nobody griefing");
            s.expect("[console] AxoStaff » Jugador no encontrado.");
            s.run("ban Alex 1d griefing");
            s.expect("[kick Alex]");
            // The name in capitals still finds Steve.
            s.run("alts STEVE");
            String out = s.expect("- Alex ");
            assertTrue(out.contains("[console] Cuentas asociadas de Steve (1):"), out);
            assertTrue(out.contains("(BANEADO: griefing)"), out);
            assertFalse(out.contains("- Bob"), out);

            s.run("op Bob", "as Bob /alts steve");
            // poll is handed look Bob and the inventory title to wait for, as the menu opens after
            // the command.
            out = s.poll("look Bob", "open inventory \"Cuentas Asociadas » Steve\"");
            assertTrue(out.matches("(?s).*PLAYER_HEAD x1 \"Alex\" \\[[^]]*Estado conexión: Offline \\| Baneado: Sí \\(griefing\\).*"), out);
        }
    }

    @Test
    void inspectShowsFirstAndLastLoginAndAddress(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Steve 10.0.0.5", "wait 25", "quit Steve", "wait 5", "join Steve 10.0.0.7", "join Bob", "op Bob", "wait 5",
                    "as Bob /inspect steve");
            String out = s.poll("look Bob", "Dirección IP");
            Matcher m = Pattern.compile("Primera conexión: ([^|]+) \\| Última conexión: ([^|]+) \\| Dirección IP: 10\\.0\\.0\\.7]").matcher(out);
            assertTrue(m.find(), out);
            assertNotEquals(m.group(1), m.group(2), out);
            assertTrue(out.contains("open inventory \"Moderando » Steve\""), out);
        }
    }
}
