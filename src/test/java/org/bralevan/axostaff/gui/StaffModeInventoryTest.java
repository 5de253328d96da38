/*
 * Checks that staff mode swaps the player's inventory for a staff kit with flight, and that
 * turning it off restores the original items. It also checks that the saved inventory survives a
 * restart while the player is still in staff mode. Steve first receives real items that resemble
 * staff tools, so the restore is shown to bring back his own items and no kit leftovers. A file
 * under staffdata holds the saved inventory until it is given back.
 */
package org.bralevan.axostaff.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.bralevan.axostaff.TestServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StaffModeInventoryTest {

    /**
     * Expected look lines for Steve's own compass in slot 4 and clock helmet, both taken from
     * Alex's staff kit.
     */
    private static final String OWN_COMPASS = "[look Steve] inventory 4: COMPASS x1 \"Brújula\"";
    private static final String OWN_HELMET = "[look Steve] helmet CLOCK x1 \"Teletransporte aleatorio\"";

    @Test
    void staffModeSavesTheInventoryAndGivesItBackAlsoAfterARestart(@TempDir Path dir) throws Exception {
        // Kept as an array so the same grants can be replayed on the second server, where Steve
        // joins again.
        String[] perms = {"perm Steve axostaff.command.staff true", "perm Steve axostaff.invsee true",
                "perm Steve axostaff.invsee.modify true"};
        try (TestServer server = TestServer.start(dir)) {
            // Steve takes two of Alex's staff items, then Alex puts them at Steve's slot 4 and helmet.
            server.run("join Steve", "join Alex", "perm Alex axostaff.command.staff true", "perm Alex axostaff.invsee true",
                    "perm Alex axostaff.invsee.modify true", "as Alex /staff");
            server.run(perms);
            server.run("as Steve /invsee Alex", "click Steve 0 shift", "click Steve 1 shift", "click Steve 53",
                    "as Alex /invsee Steve", "click Alex 0", "click Alex 4", "click Alex 1", "click Alex 39", "wait 2",
                    "click Alex 53", "as Alex /staff");
            // Before staff mode Steve owns the compass and clock helmet that later have to come
            // back.
            String out = server.run("look Steve");
            assertTrue(out.contains(OWN_COMPASS) && out.contains(OWN_HELMET), out);

            // Turning staff mode on puts the kit chest at slot 7, clears the helmet, removes the
            // compass and turns on flight.
            out = server.run("as Steve /staff", "look Steve");
            assertTrue(out.contains("[to Steve] AxoStaff » Modo staff activado."), out);
            assertTrue(out.contains("[look Steve] inventory 7: CHEST x1 \"Inventarios\""), out);
            assertTrue(out.contains("[look Steve] helmet none") && !out.contains(OWN_COMPASS), out);
            assertTrue(out.contains("allow flight true, flying true"), out);

            // Turning it off restores both own items, drops the kit chest and turns flight off
            // again.
            out = server.run("as Steve /staff", "look Steve");
            assertTrue(out.contains("[to Steve] AxoStaff » Modo staff desactivado."), out);
            assertTrue(out.contains(OWN_COMPASS) && out.contains(OWN_HELMET), out);
            assertFalse(out.contains("CHEST x1"), out);
            assertTrue(out.contains("allow flight false, flying false"), out);

            // Steve leaves in staff mode: his items stay saved on disk over the restart.
            server.run("as Steve /staff", "quit Steve");
        }
        File staffData = dir.resolve("plugins/AxoStaff/staffdata").toFile();
        // Steve quit while in staff mode, so exactly one saved inventory file remains on disk.
        assertEquals(1, staffData.list().length);
        try (TestServer server = TestServer.start(dir)) {
            server.run("join Steve", "wait 2");
            server.run(perms);
            // After the restart Steve rejoins still holding the kit, since his staff mode was
            // active when he left.
            String out = server.run("look Steve");
            assertTrue(out.contains("[look Steve] inventory 7: CHEST x1 \"Inventarios\""), out);
            out = server.run("as Steve /staff", "look Steve");
            assertTrue(out.contains("[to Steve] AxoStaff » Modo staff desactivado."), out);
            assertTrue(out.contains(OWN_COMPASS) && out.contains(OWN_HELMET), out);
            assertFalse(out.contains("CHEST x1"), out);
            // Leaving staff mode after the restart restores his items from the file and removes
            // it, so the directory ends up empty.
            assertEquals(0, staffData.list().length);
        }
    }
}
