/*
 * Checks the client brand lookup for an online player, for one who has left (by name in any case
 * and by UUID) and for a name never seen.
 */
package org.bralevan.axostaff.staff;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientTrackerTest {

    @Test
    void brandOfOnlineAndDepartedPlayers(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            String out = s.until("[to Mod] Último registro: ", "join Mod", "op Mod", "join Steve 127.0.0.1 fabric", "as Mod /clienttracker Steve");
            assertTrue(out.contains("[to Mod] Cliente de Steve: fabric"), out);

            s.until("[console] Cliente de Alex: lunar", "join Alex 10.0.0.2 lunar", "quit Alex", "clienttracker alex");
            // The name-based UUID of "OfflinePlayer:" plus the name, the id an offline-mode server
            // gives Alex, lets the lookup be tried by id.
            String uuid = UUID.nameUUIDFromBytes("OfflinePlayer:Alex".getBytes(StandardCharsets.UTF_8)).toString();
            s.until("[console] Cliente de Alex: lunar", "clienttracker " + uuid);
            s.until("[console] No hay datos de cliente para Nadie.", "clienttracker Nadie");
        }
    }
}
