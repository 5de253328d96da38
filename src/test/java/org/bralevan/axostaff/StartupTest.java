/*
 * Boots the test server with the plug-in, runs one console script and checks four outputs: the
 * enable log line, the version reply, the vanish confirmation and Steve's vanished metadata.
 */
package org.bralevan.axostaff;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartupTest {

    @Test
    void serverStartsPluginAndRunsConsoleLines(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // The op line runs before /vanish so that Steve holds the permissions the command
            // checks.
            String out = server.run("axostaff version", "join Steve", "op Steve", "as Steve /vanish", "look Steve");
            assertTrue(out.contains("[INFO] [AxoStaff] Enabled successfully."), out);
            assertTrue(out.contains("[console] AxoStaff v1.0.0"), out);
            assertTrue(out.contains("[to Steve] AxoStaff » Ahora eres invisible."), out);
            assertTrue(out.contains("[look Steve] metadata vanished true (AxoStaff)"), out);
        }
    }
}
