/*
 * Checks that staff mode survives a rejoin with its hotbar, flight and vanish, then uses its
 * hotbar items one by one. Slot 0 holds the compass, slot 1 teleports to a player and slot 8
 * toggles vanish, while slot 7 opens a player selector for inventories. Blocks and positions are
 * placed by script so each landing spot is known in advance.
 */
package org.bralevan.axostaff.listener;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StaffModeListenerTest {

    @Test
    void staffModeSurvivesRejoinAndItsItemsWork(@TempDir Path dir) throws Exception {
        try (TestServer s = TestServer.start(dir)) {
            s.run("join Mod", "op Mod", "join Steve", "move Steve 20 64 20");
            String out = s.run("as Mod /staffmode", "look Mod");
            assertTrue(out.contains("[look Mod] inventory 8: LIME_DYE x1 \"Vanish\""), out);
            out = s.run("quit Mod", "join Mod", "wait 2", "look Mod");
            assertTrue(out.contains("[look Mod] inventory 0: COMPASS x1 \"Brújula\"") && out.contains("flying true")
                    && out.contains("[look Mod] metadata vanished true"), out);

            // Compass: right click passes through a wall, left click lands on top of it or of a floor overhead.
            s.run("block 0 64 2 STONE", "block 0 65 2 STONE", "move Mod 0.5 64 0.5 0 0", "hold Mod 0");
            // Facing yaw 0 from 0.5 64 0.5, the two stones at z 2 form the wall; right click lands
            // past it at z 3.50.
            out = s.run("use Mod right", "look Mod");
            assertTrue(out.contains("Atravesaste el obstáculo.") && out.contains("location world 0.50 65.05 3.50"), out);
            out = s.run("move Mod 0.5 64 0.5 0 0", "use Mod left", "look Mod");
            // The stone stack tops out at y 65, so left click sets the feet at 66.05 over its
            // centre, x 0.50 z 2.50.
            assertTrue(out.contains("Saltaste al bloque.") && out.contains("location world 0.50 66.05 2.50"), out);
            // Looking straight up, pitch -90, at a stone at y 70, left click lands Mod on it at
            // 71.05.
            out = s.run("block 0 70 0 STONE", "move Mod 0.5 64 0.5 0 -90", "use Mod left", "look Mod");
            assertTrue(out.contains("location world 0.50 71.05 0.50"), out);

            // Slot 1 takes Mod to Steve, who was moved to 20 64 20 at the start.
            out = s.run("hold Mod 1", "use Mod left", "look Mod");
            assertTrue(out.contains("[actionbar Mod] Teletransportado a Steve") && out.contains("location world 20.00 64.00 20.00"), out);
            // Slot 8 turns vanish off and swaps the lime dye for a gray one.
            out = s.run("hold Mod 8", "use Mod right", "look Mod");
            assertTrue(out.contains("[to Mod] AxoStaff » Ya no eres invisible.") && out.contains("inventory 8: GRAY_DYE x1 \"Vanish\""), out);
            // Slot 7 opens the selector, listing Steve by his head.
            out = s.run("hold Mod 7", "use Mod right", "look Mod");
            assertTrue(out.contains("[look Mod] open inventory \"Seleccionar jugador - Inventario\"")
                    && out.contains("PLAYER_HEAD x1 \"Steve\""), out);
        }
    }
}
