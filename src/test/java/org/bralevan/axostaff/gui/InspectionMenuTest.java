/*
 * Walks Steve through inspecting Alex's inventory and ender chest. Each view opens and switches,
 * and each can be edited only with its matching .modify permission. Alex's staff-mode tools supply
 * known items to move. Later steps check that a view edits Alex's inventory as it is now after
 * Alex leaves staff mode, and that the staff-mode chest opens a player picker leading to the same
 * view.
 */
package org.bralevan.axostaff.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InspectionMenuTest {

    private static final String COMPASS = "COMPASS x1 \"Brújula\"";

    @Test
    void invseeAndEnderseeSwitchAndEditOnlyWithModify(@TempDir Path dir) throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // Alex in staff mode holds the staff items: compass 0, clock 1, chest 7, dye 8.
            server.run("join Steve", "join Alex", "perm Alex axostaff.command.staff true", "as Alex /staff",
                    "perm Steve axostaff.invsee true");
            // Without invsee.modify, clicking slot 0 takes nothing: Steve's cursor stays empty and
            // the compass stays in Alex's slot 0. Without endersee, the switch button in slot 50
            // is a barrier.
            String out = server.run("as Steve /invsee Alex", "click Steve 0", "click Steve 50", "wait 2", "look Steve", "look Alex");
            assertTrue(out.contains("open inventory \"Inspección » Alex - Inventario\" (54 slots)"), out);
            assertTrue(out.contains("[look Steve] open 0: " + COMPASS), out);
            assertTrue(out.contains("[look Steve] held slot 0, cursor none"), out);
            assertTrue(out.contains("open 50: BARRIER x1 \"Ver Ender Chest\" [No tienes permiso para esta vista.]"), out);
            assertTrue(out.contains("[look Alex] inventory 0: " + COMPASS), out);

            server.run("perm Steve axostaff.invsee.modify true", "perm Steve axostaff.endersee true");
            // With modify, clicking slot 0 and then slot 5 moves the compass to Alex's slot 5. A
            // shift-click on slot 1 moves the clock into Steve's own slot 0.
            out = server.run("as Steve /invsee Alex", "click Steve 0", "click Steve 5", "click Steve 1 shift", "wait 2",
                    "look Steve", "look Alex");
            assertTrue(out.contains("[look Alex] inventory 5: " + COMPASS), out);
            assertFalse(out.contains("[look Alex] inventory 0:") || out.contains("[look Alex] inventory 1:"), out);
            assertTrue(out.contains("[look Steve] inventory 0: CLOCK x1 \"Teletransporte aleatorio\""), out);
            assertTrue(out.contains("open 50: ENDER_CHEST x1 \"Ver Ender Chest\""), out);

            // The compass goes on the cursor and along to the ender chest view, where it can't be put without .modify.
            out = server.run("click Steve 5", "click Steve 50", "click Steve 3", "drag Steve 4", "wait 2", "look Steve", "look Alex");
            // The compass picked up from slot 5 stays on the cursor across the switch. Without
            // endersee.modify, the click on 3 and the drag to 4 leave Alex's ender chest empty.
            assertTrue(out.contains("open inventory \"Inspección » Alex - Ender Chest\" (54 slots)"), out);
            assertTrue(out.contains("open 50: CHEST x1 \"Volver al Inventario\""), out);
            assertTrue(out.contains("[look Steve] held slot 0, cursor " + COMPASS), out);
            assertTrue(out.contains("[look Alex] ender chest empty"), out);

            server.run("perm Steve axostaff.endersee.modify true");
            // Even with modify, a drag onto slot 30 changes nothing and shows no item there, while
            // slot 3 then takes the compass.
            out = server.run("as Steve /endersee Alex", "drag Steve 30", "wait 2", "look Alex", "look Steve");
            assertTrue(out.contains("[look Alex] ender chest empty") && !out.contains("open 30:"), out);
            out = server.run("drag Steve 3", "wait 2", "look Alex");
            assertTrue(out.contains("[look Alex] ender chest 3: " + COMPASS), out);

            // Slot 50 switches back to the inventory view, and slot 53 closes the menu.
            out = server.run("click Steve 50", "look Steve", "click Steve 53", "look Steve");
            assertTrue(out.contains("open inventory \"Inspección » Alex - Inventario\""), out);
            assertTrue(out.contains("[look Steve] open inventory none"), out);

            // Alex leaves staff mode while Steve looks: moving one item leaves Alex's other slots as they now are.
            out = server.run("as Steve /invsee Alex", "as Alex /staff", "click Steve 7", "click Steve 20", "wait 2", "look Alex");
            // Clicking 7 and then 20 moves the chest tool. The dye that was in slot 8 stays gone,
            // because staff mode ended and the view does not put it back.
            assertTrue(out.contains("[look Alex] inventory 20: CHEST"), out);
            assertFalse(out.contains("[look Alex] inventory 8:"), out);

            // The staff mode's chest lists online players; a head opens that player's inventory.
            out = server.run("perm Steve axostaff.command.staff true", "as Steve /staff", "hold Steve 7", "use Steve right", "look Steve");
            assertTrue(out.contains("open inventory \"Seleccionar jugador - Inventario\""), out);
            assertTrue(out.contains("open 11: PLAYER_HEAD x1 \"Alex\""), out);
            out = server.run("click Steve 11", "look Steve");
            assertTrue(out.contains("open inventory \"Inspección » Alex - Inventario\""), out);
            // Nobody left in staff mode: the exit's audit write would race the database shutdown.
            server.run("as Steve /staff", "wait 5");
        }
    }
}
