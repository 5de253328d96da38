/*
 * Drives the freeze feature through the test server's scripted commands and checks what they
 * print. A frozen player keeps their spot but not their head turn, and is kept chilled without
 * reaching full freeze. Only the staff member who froze a player can reach them through freeze
 * chat, and logging out while frozen alerts staff and bans the player unless the config's
 * punish-on-logout switch is off.
 */
package org.bralevan.axostaff.listener;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FreezeListenerTest {

    @Test
    void frozenPlayerHeldChattedWithAndPunishedOnLogout(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Mod", "op Mod", "join Mod2", "op Mod2", "join Steve", "join Alex 10.0.0.2", "as Mod /freeze Steve");
            // The move to 5 64 5 is expected to be undone, so Steve stays at the block centre 0.50
            // 64.00 0.50 where he joined, while the yaw 90 and pitch 10 are kept.
            String out = s.run("move Steve 5 64 5 90 10", "look Steve");
            assertTrue(out.contains("[look Steve] location world 0.50 64.00 0.50 yaw 90.0 pitch 10.0"), out);
            // Kept icy, but short of fully frozen, where freezing would hurt.
            out = s.run("wait 45", "look Steve");
            assertTrue(out.contains("[look Steve] freeze ticks ") && !out.contains("freeze ticks 0,") && !out.contains("fully frozen"), out);

            out = s.run("as Mod /freezechat Steve no te vayas");
            assertTrue(out.contains("[to Mod] [Freeze] Mod » Steve: no te vayas")
                    && out.contains("[to Steve] [Freeze] Mod » Steve: no te vayas"), out);
            // Mod2 froze nobody and Mod never froze Alex, so both sends are refused and no
            // [Freeze] line reaches anyone.
            out = s.run("as Mod2 /freezechat Steve hola", "as Mod /freezechat Alex hola");
            assertTrue(out.contains("[to Mod2] Ese jugador no está congelado por ti.")
                    && out.contains("[to Mod] Ese jugador no está congelado por ti.") && !out.contains("[Freeze]"), out);

            // until is given the permanent-ban text to wait for, since the quit's punishment
            // prints it; the logout alert reaches the op Mod but not the non-op Alex.
            out = s.until("baneado permanentemente", "quit Steve");
            assertTrue(out.contains("[to Mod] AxoStaff » Steve se ha desconectado estando congelado."), out);
            assertFalse(out.contains("[to Alex] AxoStaff » Steve se ha desconectado"), out);
            out = s.run("join Steve");
            assertTrue(out.contains("[kick Steve]") && out.contains("Motivo: Desconexión durante revisión"), out);
        }
    }

    @Test
    void logoutUnpunishedWhenConfigTurnsItOff(@TempDir Path dir) throws Exception {
        String config = Files.readString(Path.of("src/main/resources/config.yml"));
        // Flips only the punish-on-logout switch in the bundled config; the match needs the exact
        // two-space indentation, and if the text differs replace leaves the file as it was.
        TestServer.writeData(dir, "config.yml", config.replace("  punish-on-logout:\n    enabled: true", "  punish-on-logout:\n    enabled: false"));
        try (TestServer s = TestServer.start(dir)) {
            // The logout alert still goes out, and the wait gives any punishment time to show
            // before Steve rejoins, yet neither a kick nor a ban may appear.
            String out = s.run("join Mod", "op Mod", "join Steve", "as Mod /freeze Steve", "quit Steve", "wait 10", "join Steve");
            assertTrue(out.contains("Steve se ha desconectado estando congelado."), out);
            assertFalse(out.contains("[kick Steve]") || out.contains("baneado"), out);
        }
    }
}
